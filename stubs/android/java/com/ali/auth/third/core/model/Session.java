// Stand-in for the Alibaba account SDK (sign-in service not rebuilt; a plain stand-in): the signed-in account.
package com.ali.auth.third.core.model;

/**
 * Account values of the current sign-in; all null when nobody is signed in.
 */
public class Session {

    public String openId;
    public String nick;
    public String avatarUrl;
    public String openSid;
}
