package cn.m4399.operate;

import android.support.v4.content.FileProvider;

/**
 * Shares the SDK's downloaded APKs with the package installer; its authority is
 * "<package>.operate.FileProvider".
 */
public class OpeFileProvider extends FileProvider {
}
