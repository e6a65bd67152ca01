// Stand-in for the ORO regex library (com.oroinc.text.regex), which no registry serves
// under this package: the members HostIdCollector calls, over java.util.regex.
package com.oroinc.text.regex;

import java.util.regex.Pattern;

public class Perl5Compiler {
  public static final int CASE_INSENSITIVE_MASK = Pattern.CASE_INSENSITIVE;

  public Perl5Pattern compile(String pattern, int options) {
    return new Perl5Pattern(Pattern.compile(pattern, options));
  }
}
