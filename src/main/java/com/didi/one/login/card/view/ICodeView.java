package com.didi.one.login.card.view;

/**
 * A step of the card login.
 */
public interface ICodeView {
}
