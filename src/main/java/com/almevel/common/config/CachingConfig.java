/*
 * Builds the Redis cache manager from a configured list of name-timeout entries and later extends
 * the lifetime of a user's auth cache keys. redisCacheManager parses the list once into
 * cacheConfigList, gives each named cache its own TTL on top of string keys and JSON values, and
 * registers those names at startup. refreshRedisAuthCache reads the auth cache's timeout from that
 * same parsed list, so it relies on redisCacheManager having filled it in.
 */
package com.almevel.common.config;

import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.util.LogUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.cache.annotation.CachingConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
public class CachingConfig implements CachingConfigurer {

    @Autowired
    private RedisConnectionFactory connectionFactory;
    // redis 的cache 配置，每项格式为 缓存名-超时秒数
    @Value("${spring.data.redis.caches}")
    private List<String> caches;

    /**
     * Parsed form of caches; null until redisCacheManager first builds it.
     */
    private List<CacheConfig> cacheConfigList = null;

    @Bean
    @ConditionalOnExpression("'${spring.cache.type}'.equals('REDIS')")
    public RedisCacheManager redisCacheManager() {
        LogUtil.logger.info("redisCacheManager init...");
        StringRedisSerializer serializer = new StringRedisSerializer();

        if(cacheConfigList == null) {
            cacheConfigList = initCacheList();
        }

        // Shared base: keys are written as plain strings and values as JSON with type information;
        // each listed cache gets a copy of it with its own TTL.
        RedisCacheConfiguration config = RedisCacheConfiguration
                .defaultCacheConfig()
                .serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(serializer))
                .serializeValuesWith(RedisSerializationContext.SerializationPair.
                        fromSerializer(new GenericJackson2JsonRedisSerializer()));

        Set<String> cacheNames = new HashSet<>();
        Map<String, RedisCacheConfiguration> configMap = new HashMap<>();
        for(CacheConfig cc : cacheConfigList) {
            cacheNames.add(cc.cacheName);
            // entryTtl returns a new configuration, so config keeps no TTL and stays the default
            // for caches not in the list. A duplicate name overwrites the earlier TTL, and zero
            // seconds means entries do not expire.
            configMap.put(cc.cacheName, config.entryTtl(Duration.ofSeconds(cc.idleSeconds)));
        }

        return RedisCacheManager.builder(connectionFactory)
                        .cacheDefaults(config)
                        .initialCacheNames(cacheNames)
                        .withInitialCacheConfigurations(configMap)
                        .build();
    }

    /**
     * One parsed entry: the cache name and its timeout in seconds.
     */
    private class CacheConfig {
        public String cacheName;
        public int idleSeconds = 0;
    }

    private List<CacheConfig> initCacheList() {
        List<CacheConfig> ccList = new ArrayList<>();
        for(String cacheInfo: caches) {
            if(cacheInfo == null)
                continue;
            // Example: "dict-3600" gives name dict with 3600 seconds, "auth" with no dash keeps 0,
            // and "a-60-x" uses only the first two parts.
            String[] cacheArr = cacheInfo.split("-");

            CacheConfig tmpcc = new CacheConfig();
            ccList.add(tmpcc);
            tmpcc.cacheName = cacheArr[0];
            tmpcc.idleSeconds = 0;
            if(cacheArr.length > 1) {
                try {
                    tmpcc.idleSeconds = Integer.parseInt(cacheArr[1]);
                } catch (Exception ex) {
                    // After this error the entry stays in the list with 0 seconds, so that cache
                    // never expires.
                    LogUtil.logger.error("缓存" + cacheArr[0] + "的超时时间" + cacheArr[1] + "配置错误");
                }
            }
        }
        return ccList;
    }

    /**
     * Re-applies the auth cache's timeout to every key AuthCacheService lists for this token and
     * account, so each expires that many seconds from now. A null token does nothing.
     */
    public void refreshRedisAuthCache(String tokenValue, String account) {
        if(tokenValue == null)
            return;
        String cacheName = AuthCacheService.AUTH_CACHE_NAME;
        // 1800 seconds applies when the auth cache is not in the configured list; if it appears
        // more than once, the last entry wins.
        int tti = 1800;
        for(CacheConfig cc : cacheConfigList) {
            if(cacheName.equals(cc.cacheName)) {
                tti = cc.idleSeconds;
            }
        }
        // A TTL of 0 means the entries never expire, so there is nothing to refresh.
        if(tti <= 0)
            return;

        StringRedisSerializer serializer = new StringRedisSerializer();
        // A raw connection is taken so EXPIRE can be sent per key; the finally block closes it
        // even if a command throws.
        RedisConnection conn = connectionFactory.getConnection();
        try {
            for(String key : AuthCacheService.getAuthCacheKeys(tokenValue, account)) {
                // Each key is encoded as a UTF-8 string before EXPIRE is sent.
                conn.keyCommands().expire(serializer.serialize(key), tti);
            }
        }
        finally {
            conn.close();
        }
    }

}
