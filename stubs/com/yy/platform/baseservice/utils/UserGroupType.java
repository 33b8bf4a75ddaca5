// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): a numeric broadcast group (type, id).
package com.yy.platform.baseservice.utils;

import java.util.Objects;

public class UserGroupType {
    public final long mGroupType;
    public final long mGroupId;

    public UserGroupType(long groupType, long groupId) {
        mGroupType = groupType;
        mGroupId = groupId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserGroupType && ((UserGroupType) o).mGroupType == mGroupType && ((UserGroupType) o).mGroupId == mGroupId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mGroupType, mGroupId);
    }
}
