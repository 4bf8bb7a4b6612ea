package de.jalnenor.bayerintouch.service;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

/**
 * GoogleHttpClientSpiceService variant with an empty CacheManager,
 * so RoboSpice does not cache requested data
 */
public class UncachedGoogleHttpClientSpiceService extends GoogleHttpClientSpiceService {

    /**
     * Returns a CacheManager with nothing added to it, so data this service loads is not kept
     * between requests.
     */
    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        return new CacheManager();
    }
}
