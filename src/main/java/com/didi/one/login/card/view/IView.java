/*
 * Card-login view contract that only exposes the Context it runs in.
 */
package com.didi.one.login.card.view;

import android.content.Context;

public interface IView {
    Context getContext();
}
