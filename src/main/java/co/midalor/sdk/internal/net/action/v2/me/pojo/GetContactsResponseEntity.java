package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Contacts of the current user (GetContacts, GetFriendsForApplication). JSON: {"data":[Contact, ...]}.
 */
public class GetContactsResponseEntity extends BaseResponseEntity<List<Contact>> {
}
