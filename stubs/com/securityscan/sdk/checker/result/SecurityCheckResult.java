// Stand-in for the security-scan SDK (not served): one finding of a scan, by code.
package com.securityscan.sdk.checker.result;

public class SecurityCheckResult {
    private final String code;

    public SecurityCheckResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
