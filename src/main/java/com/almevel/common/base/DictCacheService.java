/*
 * Keeps dictionary items in the Spring cache named dict. The methods do no work themselves:
 * Spring's annotations read, write or evict the entry, and the bodies only supply what happens on
 * a miss or what gets stored.
 */
package com.almevel.common.base;

import com.almevel.admin.nounmanage.model.DictItem;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
@CacheConfig(cacheNames = "dict")
public class DictCacheService {
    // 缓存未命中时返回 null
    @Cacheable(key = "#dictItem + '_' + #headOffice")
    public DictItem readDict(String dictItem, String headOffice) {
        // Reached only on a cache miss, so a miss yields null.
        return null;
    }

    @CachePut(key = "#dictItem + '_' + #headOffice")
    public DictItem storeDict(String dictItem, String headOffice, DictItem dict) {
        return dict;
    }

    @CacheEvict(key = "#dictItem + '_' + #headOffice")
    public void removeDict(String dictItem, String headOffice) { }

}
