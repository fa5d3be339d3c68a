/*
 * Lifecycle contract for license verification backends that the manager creates by class name.
 */
package com.hg.framework.manager;

public interface LicenseVerificationBackend
{
    void dispose();

    void init();

    void verifyLicense();

}
