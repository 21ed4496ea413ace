package com.garretix.entity;

import java.io.Serializable;

/**
 * 当前用户详细信息 (BendiApp.myInfo)
 * @ClassName: UserInfoDetail
 */
public class UserInfoDetail implements Serializable {

}
