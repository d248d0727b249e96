/*
 * Replaces a response's entity with a gzip-decompressing wrapper when its content encoding lists
 * gzip, so later reads of the body get plain bytes. Responses with no entity, or with no encoding
 * header, pass through unchanged.
 */
package com.arcsoft.hpay100.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * gzip 压缩的响应在读取时解压
 */
public class GzipInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        // Content-Encoding can list several elements. The first gzip match wraps the entity and
        // returns, so the entity is wrapped only once.
        for (HeaderElement element : encoding.getElements()) {
            if (HttpUtil.ENCODING_GZIP.equalsIgnoreCase(element.getName())) {
                response.setEntity(new GzipDecompressingEntity(entity));
                return;
            }
        }
    }
}
