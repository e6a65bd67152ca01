// Stand-in for the ORO regex library (com.oroinc.text.regex): finds a pattern in stream
// input, going on from the previous match on each call.
package com.oroinc.text.regex;

import java.util.regex.Matcher;

public class Perl5Matcher {
  private MatchResult match;

  public boolean contains(Perl5StreamInput input, Perl5Pattern pattern) {
    final Matcher m = pattern.pattern.matcher(input.text);
    if (input.offset > input.text.length() || !m.find(input.offset)) {
      match = null;
      return false;
    }
    input.offset = m.end() > m.start() ? m.end() : m.end() + 1;
    match = new MatchResult() {
      public String group(int group) {
        return m.group(group);
      }
    };
    return true;
  }

  public MatchResult getMatch() {
    return match;
  }
}
