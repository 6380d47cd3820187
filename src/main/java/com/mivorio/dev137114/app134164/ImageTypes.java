/*
 * Holds a fixed-size list of image content types to compare a response's type against.
 */
package com.mivorio.dev137114.app134164;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of images, which are no audio stream.
 */
final class ImageTypes {
    static final List<String> types = Arrays.asList("image/jpeg", "image/png", "image/gif", "image/webp");
}
