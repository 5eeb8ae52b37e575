package com.obrevex.speedlib.api;

import java.util.Map;

/**
 * Given by the host to AiShouYou.init: where the speed config is fetched from. The query built from
 * getParams() is appended to getConfigUrl() as it is, so the URL ends with '?' or '&'.
 */
public interface InitConfigCallback {

    String getConfigUrl();

    /**
     * These entries make up the query appended to getConfigUrl(), for example game=card-hero.
     */
    Map<String, String> getParams();
}
