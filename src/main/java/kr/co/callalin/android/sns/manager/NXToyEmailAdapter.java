/*
 * Contract for one login type's e-mail account calls; each operation takes the login id, an extras
 * Bundle and a listener that gets the outcome.
 */
package kr.co.callalin.android.sns.manager;

import android.os.Bundle;

import kr.co.callalin.toy.session.NXToySession;

/**
 * E-mail account operations of one login type.
 */
public interface NXToyEmailAdapter {
    /**
     * NXToyEmailManager calls this right before every operation it forwards.
     */
    void setToySession(NXToySession session);

    void checkAccountRegistered(String userId, Bundle information, NXToyEmailListener listener);

    void signIn(String userId, String password, Bundle information, NXToyEmailListener listener);

    void signUp(String userId, String password, Bundle information, NXToyEmailListener listener);

    void findPassword(String email, Bundle information, NXToyEmailListener listener);

    void queryNpsn(String id, String password, Bundle information, NXToyEmailListener listener);
}
