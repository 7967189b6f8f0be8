// Stand-in for the maker's in-app router (DRouter): the "any function" service key.
package com.didi.drouter.service;

public interface AnyAbility {
}
