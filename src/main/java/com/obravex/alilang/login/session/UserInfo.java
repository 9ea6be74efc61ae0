/*
 * Plain holder for the logged-in user's identity, names, department and region flag.
 */
package com.obravex.alilang.login.session;

public class UserInfo {
        public String userId;
        public String empId;
        public String lastName;
        public String department;
        public String nickName;
        public boolean isMainland;
}
