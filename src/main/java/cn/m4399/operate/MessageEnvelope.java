package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 消息信封
 */
public final class MessageEnvelope {

  String envelope;

  /**
   * 消息的正文
   */
  public String body;

  /**
   * @param envelope 消息名字
   * @param body     消息正文
   */
  public MessageEnvelope(String envelope, String body) {
    this.envelope = envelope;
    this.body = body;
  }

  /**
   * 消息名字
   *
   * @param envelope 消息名字
   */
  private void setEnvelope(String envelope) {
    this.envelope = envelope;
  }

  /**
   * 获取消息的名字
   *
   * @return 消息的名字
   */
  private String getEnvelope() {
    return envelope;
  }

  /**
   * 获取消息内容
   *
   * @return 消息内容
   */
  private String getBody() {
    return body;
  }

  @Override
  public final String toString() {
    // Prints both fields even when null, giving the literal text "null".
    return "\nenvelop:" + envelope + "\nbody:" + body;
  }

  /**
   * 设置消息的正文
   *
   * @param body 消息的正文
   */
  private void setBody(String body) {
    this.body = body;
  }

  /**
   * 将消息转换为Json对象
   *
   * @return 正文解析出的Json对象，正文为空或解析失败时返回null
   */
  public final JSONObject toJson() {
    JSONObject jsonObject = null;
    // An empty or null body skips parsing entirely, so callers get null for both "no body" and
    // "body is not JSON".
    if (TextUtils.isEmpty(body)) return null;

    try {
      // Any parse failure is swallowed and leaves jsonObject null, so the method never throws.
      jsonObject = new JSONObject(body);
    } catch (Exception ignore) {
    }

    return jsonObject;
  }
}
