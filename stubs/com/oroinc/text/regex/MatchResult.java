// Stand-in for the ORO regex library (com.oroinc.text.regex): the result of a match.
package com.oroinc.text.regex;

public interface MatchResult {
  String group(int group);
}
