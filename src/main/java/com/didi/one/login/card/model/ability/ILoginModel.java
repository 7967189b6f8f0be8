package com.didi.one.login.card.model.ability;

/**
 * The card login's model: the data lives in LoginStore.
 */
public interface ILoginModel {
}
