/*
 * Holder pairing an ABContactsCache contact with an IMAddrBookItem; both start null and are set
 * independently through setters, with no checks or link between the two.
 */
package com.belrozo.videobox.fragment.encryptdb;

import com.belrozo.videobox.ptapp.ABContactsCache;
import com.belrozo.videobox.view.IMAddrBookItem;

class ContactItemHolder {

    private ABContactsCache.Contact mContact;

    private IMAddrBookItem mAddrBookItem;

    public void setContact(ABContactsCache.Contact contact) {
        this.mContact = contact;
    }

    public ABContactsCache.Contact getContact() {
        return mContact;
    }

    public IMAddrBookItem getAddrBookItem() {
        return mAddrBookItem;
    }

    public void setAddrBookItem(IMAddrBookItem addrBookItem) {
        this.mAddrBookItem = addrBookItem;
    }
}
