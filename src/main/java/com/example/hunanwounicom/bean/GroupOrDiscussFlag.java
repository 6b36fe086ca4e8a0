/*
 * Wraps a single int flag. The only constructor takes that value and the setter can change it
 * later, so there is no way to create an instance without supplying a flag.
 */
package com.example.hunanwounicom.bean;

public class GroupOrDiscussFlag {
    private int Group_Discuss_flag;

    public GroupOrDiscussFlag(int group_Discuss_flag) {
        Group_Discuss_flag = group_Discuss_flag;
    }

    public int getGroup_Discuss_flag() {
        return Group_Discuss_flag;
    }

    public void setGroup_Discuss_flag(int group_Discuss_flag) {
        Group_Discuss_flag = group_Discuss_flag;
    }
}
