// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): a string broadcast group.
package com.yy.platform.baseservice.utils;

public class UserGroupTypeString {
    public final String mGroup;

    public UserGroupTypeString(String group) {
        mGroup = group;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserGroupTypeString && ((UserGroupTypeString) o).mGroup.equals(mGroup);
    }

    @Override
    public int hashCode() {
        return mGroup.hashCode();
    }
}
