// Stand-in for the social SDK (com.umeng.socialize), which is not served: the service entity that
// a client callback reports along with its status (the app reads only the status).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
