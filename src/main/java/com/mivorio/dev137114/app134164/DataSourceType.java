/*
 * Which setDataSource form gave the controller its source; NONE before any.
 */
package com.mivorio.dev137114.app134164;

public enum DataSourceType
{
    NONE, FILE_DESCRIPTOR, PATH_OR_URL, CONTENT_URI;
}
