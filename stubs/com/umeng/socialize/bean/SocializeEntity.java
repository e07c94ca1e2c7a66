// Stand-in for the social SDK (com.umeng.socialize), which is not served: the service entity that
// a client callback reports along with its status.
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    public String getDescriptor() {
        return mDescriptor;
    }
}
