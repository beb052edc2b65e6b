/*
 * Issues RSA-based tokens, parses them back and tracks which ones are still honoured, either in
 * the in-memory JwtManager or also in Redis when the configured type is "redis". addJwt makes a
 * signed token (JWS) or an encrypted one (JWE) depending on validateType, and getClaimsFromJwt
 * applies the same test so that reading matches writing. Each token is stored under "jwt:"+id.
 * Every later check parses the token for its id and then consults the "jwt:", "reject:" and
 * "permit:" keys. The keystore key pair and the certificate public key are loaded lazily and
 * cached in fields.
 */
package com.jalnovia.aiedge.util;

import com.jalnovia.aiedge.basic.string.StringUtil;
import com.jalnovia.aiedge.basic.util.AiedgeUtility;
import com.jalnovia.aiedge.common.date.DateUtils;
import com.jalnovia.aiedge.config.JwtConfiguration;
import com.jalnovia.aiedge.spring.SpringBeanUtil;
import com.jalnovia.aiedge.spring.SpringBootUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.AeadAlgorithm;
import io.jsonwebtoken.security.KeyAlgorithm;
import io.lettuce.core.RedisConnectionException;
import io.netty.channel.ConnectTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.security.rsa.crypto.KeyStoreKeyFactory;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean only when both jjwt's Jwts and Spring Security's KeyStoreKeyFactory
 * are on the classpath.
 */
@ConditionalOnClass(value = {Jwts.class, KeyStoreKeyFactory.class})
@Component
public class JwtUtils {
    static private final Logger log = LoggerFactory.getLogger(JwtUtils.class);

    // Not injected; getRedisTemplate looks it up by bean name on first use, so Redis is needed
    // only on paths that check for type "redis".
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private JwtConfiguration jwtConfig;
    // Cache for the certificate key; it stays null after a failed load, so each later call to
    // getPublicKey retries the load.
    private PublicKey publicKey;
    private KeyPair keyPair;

    //get private key
    public RSAPrivateKey getPrivateKey() {
        // The cast throws ClassCastException if the keystore entry does not hold an RSA key.
        return (RSAPrivateKey) generalKeyPair().getPrivate();
    }

    // Reads the keystore named by jwtConfig from the classpath and takes the pair stored under the
    // alias, using the key password; the result is cached after the first success. A null store or
    // key password fails at toCharArray.
    public KeyPair generalKeyPair() {
        if (keyPair == null) {
            ClassPathResource classPathResource = new ClassPathResource(jwtConfig.getKeystore());
            String storePass = jwtConfig.getStorepass();
            KeyStoreKeyFactory keyStoreKeyFactory = new KeyStoreKeyFactory(classPathResource, storePass.toCharArray());
            String alias = jwtConfig.getAlias();
            String keyPass = jwtConfig.getKeypass();
            keyPair = keyStoreKeyFactory.getKeyPair(alias, keyPass.toCharArray());
        }
        return keyPair;
    }

    //从密钥文件的密钥对中取公钥
    public RSAPublicKey getPublicKeyUsingPrivateKey() {
        // Takes the public half of the keystore pair, unlike getPublicKey, which reads it from the
        // separate certificate file.
        return (RSAPublicKey) generalKeyPair().getPublic();
    }

    //get public key
    public PublicKey getPublicKey() {
        // On any failure (missing resource, unreadable certificate) the error is logged and null
        // is returned, so callers such as addJwe and getClaimsFromJws receive no key.
        if (publicKey == null) {
            InputStream readStream = null;
            try {
                readStream = this.getClass().getClassLoader().getResourceAsStream(jwtConfig.getPublicfile());
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(readStream);
                publicKey = certificate.getPublicKey();
            } catch (Exception e) {
                log.error("Please check the public key file " + jwtConfig.getPublicfile() + "\t" + e);
            } finally {
                if (readStream != null) {
                    try {
                        readStream.close();
                    } catch (IOException e) {
                        log.error(e.getMessage());
                    }
                }
            }
        }

        return publicKey;
    }

    /*
     * Generate JWT(Json Web Token) according to the parameters
     *
     * validateType为空或为jws时生成JWS：用JKS密钥文件中的私钥签名，用X.509证书的公钥验证；
     * 否则生成JWE：用X.509证书的公钥加密，用JKS密钥文件中的私钥解密；
     * 生成的token保存到JwtManager中，type为redis时同时写入redis。
     */
    public String addJwt(String id, String issuer, String aud, String subject, int expireSecs) {
        // An empty value or "jws" in any letter case selects signing; any other value selects
        // encryption.
        if (StringUtil.isEmpty(jwtConfig.getValidateType()) || "jws".equalsIgnoreCase(jwtConfig.getValidateType())) {
            return addJws(id, issuer, aud, subject, expireSecs);
        } else {
            return addJwe(id, issuer, aud, subject, expireSecs);
        }
    }

    public String addJws(String id, String issuer, String aud, String subject, int expireSecs) {
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        Date expDate = null;
        // A positive argument wins, otherwise the configured default is used; for example 3600
        // gives now + 3,600,000 ms. The 1000L keeps the product in long arithmetic so large second
        // counts do not overflow int.
        if (expireSecs > 0) {
            expDate = new Date(nowMillis + expireSecs * 1000L);
        } else {
            expDate = new Date(nowMillis + jwtConfig.getExpireSecs() * 1000L);
        }

        // These two entries go into the payload claims, not the header; signWith sets the header
        // algorithm from the key.
        Map<String, Object> claims = new HashMap<>();
        claims.put("alg", "RS256");
        claims.put("typ", "JWT");

        // The id becomes the token's jti claim, which every later lookup reads back to build the
        // store keys.
        JwtBuilder builder = Jwts.builder()
                .claims(claims)
                .id(id)
                .issuedAt(now);

        if (!StringUtil.isEmpty(issuer)) {
            builder = builder.issuer(issuer);
        }
        if (!StringUtil.isEmpty(subject)) {
            builder = builder.subject(subject);
        }
        if (expDate != null) {
            builder = builder.expiration(expDate);
        }
        if (!StringUtil.isEmpty(aud)) {
            builder = builder.audience().add(aud).and();
        }

        // Signing uses the keystore private key, while getClaimsFromJws verifies with the
        // certificate key, so the certificate must match the keystore entry.
        PrivateKey key = getPrivateKey();
        builder = builder.signWith(key);

        String jws = builder.compact();
        // The token is always recorded in memory under "jwt:"+id. In Redis mode it is also written
        // by writeCache, where a second token issued for the same id overwrites the first.
        JwtManager.addJwt(getTokenId(id), jws);
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            writeCache(id, jws, now);
        }
        return jws;
    }

    public String addJwe(String id, String issuer, String aud, String subject, int expireSecs) {
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        Date expDate = null;
        if (expireSecs > 0) {
            expDate = new Date(nowMillis + expireSecs * 1000L);
        } else {
            expDate = new Date(nowMillis + jwtConfig.getExpireSecs() * 1000L);
        }

        // RSA-OAEP-256 wraps a random content key with the recipient's public key, and A256GCM
        // encrypts the payload with that key.
        KeyAlgorithm<PublicKey, PrivateKey> alg = Jwts.KEY.RSA_OAEP_256;
        AeadAlgorithm enc = Jwts.ENC.A256GCM; // or A128GCM, A128CBC-HS256, A256CBC-HS512, etc...

        JwtBuilder builder = Jwts.builder()
                .id(id)
                .issuedAt(now);

        if (!StringUtil.isEmpty(issuer)) {
            builder = builder.issuer(issuer);
        }
        if (!StringUtil.isEmpty(subject)) {
            builder = builder.subject(subject);
        }
        if (expDate != null) {
            builder = builder.expiration(expDate);
        }
        if (!StringUtil.isEmpty(aud)) {
            builder = builder.audience().add(aud).and();
        }

        // Encrypts to the certificate public key; getClaimsFromJwe decrypts with the keystore
        // private key.
        String jwe = builder.encryptWith(getPublicKey(), alg, enc)
                .compact();

        JwtManager.addJwt(getTokenId(id), jwe);
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            writeCache(id, jwe, now);
        }
        return jwe;
    }

    // Lazy lookup of the Spring bean named "stringRedisTemplate"; the first successful lookup is
    // reused.
    private StringRedisTemplate getRedisTemplate() {
        if (stringRedisTemplate == null) {
            stringRedisTemplate = (StringRedisTemplate) SpringBeanUtil.getBean("stringRedisTemplate");
        }
        return stringRedisTemplate;
    }

    // Stores the token under "jwt:"+id with no Redis expiry, and stores "[null]" for an empty
    // value. It then removes any "reject:"+id so an earlier rejection does not block the newly
    // issued token.
    private void writeCache(String id, String value, Date now) {
        try {
            getRedisTemplate().opsForValue().set(getTokenId(id), StringUtil.isEmpty(value) ? "[null]" : value);

            String rejectKey = getRejectId(id);
            if (getRedisTemplate().hasKey(rejectKey)) {
                getRedisTemplate().delete(rejectKey);
                log.error(rejectKey + " is deleted." + now);
            }
        } catch (Throwable t) {
            // Connection failures first report the Redis-unavailable code from the environment
            // (with a default); the general error code is then reported for any failure.
            if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
            }
            AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
        }
    }

    /*
     * 1、解析token
     * 2、判断token是否在缓存中且未被拒绝（type为redis时使用redis，否则使用JwtManager）
     * 3、判断token是否过期
     * 在permit列表中的token直接通过
     */
    public boolean validateJwt(String jwt) {
        // Parsing checks the signature or decrypts the token. Any parse failure, including the
        // library's own rejection of an expired token, is caught below and rethrown as
        // IllegalStateException.
        try {
            Claims claims = getClaimsFromJwt(jwt);

            if (claims != null) {
                if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
                    String id = claims.getId();
                    String rejectKey = getRejectId(id);
                    String permitKey = getPermitId(id);
                    try {
                        // True when the stored token for this id equals this one (ignoring case),
                        // the id is not rejected and the token is unexpired, or whenever
                        // "permit:"+id exists. A permit therefore overrides a rejection, and if id
                        // 7 got token A and then token B, A fails unless permitted.
                        return ((getRedisTemplate().hasKey(getTokenId(id)) && jwt.equalsIgnoreCase(getRedisTemplate().opsForValue().get(getTokenId(id))) && (!getRedisTemplate().hasKey(rejectKey)) && !isJwtExpired(jwt))
                                || getRedisTemplate().hasKey(permitKey));
                    } catch (Throwable t) {
                        if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                            AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                        }
                        AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
                        return false;
                    }
                } else {
                    String id = claims.getId();
                    String rejectKey = getRejectId(id);
                    String permitKey = getPermitId(id);
                    // Same rule as the Redis branch, checked against JwtManager.
                    return ((JwtManager.isExist(getTokenId(id)) && jwt.equalsIgnoreCase(JwtManager.getJwt(getTokenId(id))) && (!JwtManager.isReject(rejectKey)) && !isJwtExpired(jwt))
                            || JwtManager.isPermit(permitKey));
                }
            }

            return false;
        } catch (Exception e) {
            String msg = "Invalid Token!" + e;
            log.error(msg);
            throw new IllegalStateException(msg);
        }
    }

    // The token is removed from JwtManager first, even in Redis mode. Redis deletes the key only
    // when its stored value is this token, so an older token cannot remove a newer one. Returns
    // true when claims are null, and parse errors are not caught here.
    public boolean expireJwt(String jwt) {
        Claims claims = getClaimsFromJwt(jwt);
        if (claims != null) {
            String id = claims.getId();
            if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
                JwtManager.delJwt(getTokenId(id), jwt);
                try {
                    if (getRedisTemplate().hasKey(getTokenId(id)) && jwt.equalsIgnoreCase(getRedisTemplate().opsForValue().get(getTokenId(id)))) {
                        return getRedisTemplate().delete(getTokenId(id));
                    } else {
                        return false;
                    }
                } catch (Throwable t) {
                    if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                        AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                    }
                    AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
                    return false;
                }
            } else {
                return JwtManager.delJwt(getTokenId(id), jwt);
            }
        }
        return true;
    }

    // The three prefixes keep one id's entries apart; id "42" maps to "jwt:42", "reject:42" and
    // "permit:42".
    private String getTokenId(String id) {
        return "jwt:" + id;
    }

    private String getRejectId(String id) {
        return "reject:" + id;
    }

    private String getPermitId(String id) {
        return "permit:" + id;
    }

    // Parses the token only to get its id, then lifts that id's rejection in both stores.
    public void delRejectJwt(String jwt) {
        Claims claims = getClaimsFromJwt(jwt);
        if (claims != null) {
            String id = claims.getId();
            delReject(id);
        }
    }

    // JwtManager is always cleared; Redis only when the type is "redis".
    private void delReject(String id) {
        JwtManager.delReject(getRejectId(id));
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            try {
                getRedisTemplate().delete(getRejectId(id));
            } catch (Throwable t) {
                if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                    AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                }
                AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
            }
        }
    }

    public void delPermitJwt(String jwt) {
        Claims claims = getClaimsFromJwt(jwt);
        if (claims != null) {
            String id = claims.getId();
            delPermit(id);
        }
    }

    private void delPermit(String id) {
        JwtManager.delPermit(getPermitId(id));
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            try {
                getRedisTemplate().delete(getPermitId(id));
            } catch (Throwable t) {
                if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                    AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                }
                AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
            }
        }
    }

    // In Redis the reject key expires after expireTime in the given unit, so the rejection lapses
    // by itself; JwtManager gets no lifetime here.
    public void addReject(String id, long expireTime, TimeUnit unit) {
        JwtManager.addReject(getRejectId(id));
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            try {
                getRedisTemplate().opsForValue().set(getRejectId(id), "1", expireTime, unit);
            } catch (Throwable t) {
                if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                    AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                }
                AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
            }
        }
    }


    public boolean addRejectJwt(String jwt) {
        Claims claims = getClaimsFromJwt(jwt);
        if (claims != null) {
            // The Redis lifetime is the result of DateUtils.getTimeInterval for now and the
            // token's expiration, read as microseconds. The method returns false on every path.
            addReject(claims.getId(), DateUtils.getTimeInterval(new Date(), claims.getExpiration(), TimeUnit.MICROSECONDS), TimeUnit.MICROSECONDS);
        }
        return false;
    }

    public boolean addPermitJwt(String jwt) {
        Claims claims = getClaimsFromJwt(jwt);
        if (claims != null) {
            addPermit(claims.getId());
        }
        return false;
    }

    // The Redis permit has no expiry (its value is the current date-time text) and lasts until
    // delPermit removes it.
    public void addPermit(String id) {
        JwtManager.addPermit(getPermitId(id));
        if ("redis".equalsIgnoreCase(jwtConfig.getType())) {
            try {
                getRedisTemplate().opsForValue().set(getPermitId(id), DateUtils.getDateTime(new Date()));
            } catch (Throwable t) {
                if (t instanceof RedisConnectionFailureException || t instanceof RedisConnectionException || t instanceof ConnectTimeoutException) {
                    AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_REDIS_UNAVAILABLE, AiedgeRestConstant.ResultCode.DEFAULT_REDIS_UNAVAILABLE_ERROR));
                }
                AiedgeUtility.errorCode(SpringBootUtil.getEnvironment().getProperty(AiedgeRestConstant.ApplicationEnv.ERROR_CODE, AiedgeRestConstant.ResultCode.DEFAULT_ERROR));
            }
        }
    }

    // Uses the same validateType test as addJwt, so a token is always read the way this
    // configuration issues it.
    public Claims getClaimsFromJwt(String jwt) {
        if (StringUtil.isEmpty(jwtConfig.getValidateType()) || "jws".equalsIgnoreCase(jwtConfig.getValidateType())) {
            return getClaimsFromJws(jwt);
        } else {
            return getClaimsFromJwe(jwt);
        }
    }

    // Throws if the token is not signed or the signature does not verify against the certificate
    // key.
    public Claims getClaimsFromJws(String jws) {
        PublicKey key = getPublicKey();

        return Jwts.parser().verifyWith(key).build().parseSignedClaims(jws).getPayload();
    }

    public Claims getClaimsFromJwe(String jwe) {
        RSAPrivateKey privateKey = getPrivateKey();

        return Jwts.parser().decryptWith(privateKey).build().parseEncryptedClaims(jwe).getPayload();
    }

    // Parses the token again. For a token whose expiration has passed, the library's parser
    // already throws, so this returns false only for tokens it accepts.
    public boolean isJwtExpired(String jwt) {
        Date expirationDate = getExpirationDateFromJwt(jwt);
        return expirationDate.before(new Date());
    }

    /**
     * 便捷的由jwt中获取到期时间
     */
    public Date getExpirationDateFromJwt(String jwt) {
        Claims expectedClaims = getClaimsFromJwt(jwt);
        return expectedClaims.getExpiration();
    }

}
