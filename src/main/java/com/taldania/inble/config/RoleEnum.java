package com.taldania.inble.config;

/**
 * Description : 开门角色：普通用户 / 安保 / 管理员
 */
public enum RoleEnum {

  NORMAL,

  SECURITY,

  MANAGER
}
