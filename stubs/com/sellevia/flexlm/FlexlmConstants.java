// Stand-in for the vendor licensing client's com.sellevia.flexlm.FlexlmConstants
// (no registry serves that library); the tree reads none of its constants.
package com.sellevia.flexlm;

public interface FlexlmConstants {
}
