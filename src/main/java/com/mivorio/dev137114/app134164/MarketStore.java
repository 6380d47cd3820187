/*
 * Lists the app stores, each with a numeric id, and chooses the default store as the one whose id
 * is 0.
 */
package com.mivorio.dev137114.app134164;

public enum MarketStore
{
  GOOGLE_PLAY(0),
  AMAZON_APP_STORE(1),
  SAMSUNG_APP_STORE(2);
  

  private final int storeId;
  
  MarketStore(int storeId)
  {
    this.storeId = storeId;
  }
  

  // the first store whose id is 0 is the default
  public static MarketStore getDefaultStore()
  {
    if (GOOGLE_PLAY.storeId == 0) {
      return GOOGLE_PLAY;
    }
    if (AMAZON_APP_STORE.storeId == 0) {
      return AMAZON_APP_STORE;
    }
    if (SAMSUNG_APP_STORE.storeId == 0) {
      return SAMSUNG_APP_STORE;
    }
    // Reached only if no store has id 0; with the ids as declared, the first check already returns
    // GOOGLE_PLAY.
    return GOOGLE_PLAY;
  }
}
