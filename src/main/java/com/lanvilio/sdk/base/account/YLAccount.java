/*
 * Account exchanged with the service, identified by its public accountId field.
 */
package com.lanvilio.sdk.base.account;

public class YLAccount {
    public String accountId;
}
