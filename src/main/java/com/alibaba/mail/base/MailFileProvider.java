package com.alibaba.mail.base;

import androidx.core.content.FileProvider;

/**
 * 文件中心
 */
public class MailFileProvider extends FileProvider {
}
