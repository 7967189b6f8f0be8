// Stand-in for the maker's in-app router (DRouter): kinds of route target.
package com.didi.drouter.api;

public enum RouterType {
    UNDEFINED, ACTIVITY, HANDLER
}
