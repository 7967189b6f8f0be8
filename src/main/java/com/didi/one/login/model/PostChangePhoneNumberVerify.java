package com.didi.one.login.model;

import java.io.Serializable;

public class PostChangePhoneNumberVerify implements Serializable {
}
