// Stand-in for the vendor licensing client's misc.FlexlmInternalConstants
// (no registry serves that library); the tree reads none of its constants.
package com.sellevia.flexlm.misc;

public interface FlexlmInternalConstants {
}
