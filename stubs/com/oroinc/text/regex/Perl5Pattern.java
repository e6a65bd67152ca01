// Stand-in for the ORO regex library (com.oroinc.text.regex): a compiled pattern.
package com.oroinc.text.regex;

import java.util.regex.Pattern;

public class Perl5Pattern {
  final Pattern pattern;

  Perl5Pattern(Pattern pattern) {
    this.pattern = pattern;
  }
}
