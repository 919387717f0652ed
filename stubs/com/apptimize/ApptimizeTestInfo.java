// Stand-in for the Apptimize SDK's ApptimizeTestInfo: the test and variant a user is enrolled in.
package com.apptimize;

public interface ApptimizeTestInfo {
    String getTestName();

    String getEnrolledVariantName();
}
