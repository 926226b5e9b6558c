// Stand-in for the Branch SDK's error type; the stand-in service never reports an error.
package io.branch.referral;

public class BranchError {
}
