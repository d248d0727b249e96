package cn.m4399.operate;

/**
 * Operation API of the Alipay.
 */
public interface AlipayDeviceApi {

    /**
     * Reports the device data for security.
     */
    @ApiMethod("alipay.security.device.data.report")
    StatusHolder reportDeviceData();
}
