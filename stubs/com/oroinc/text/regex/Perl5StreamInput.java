// Stand-in for the ORO regex library (com.oroinc.text.regex): input read from a Reader,
// searched from where the last match ended.
package com.oroinc.text.regex;

import java.io.IOException;
import java.io.Reader;

public class Perl5StreamInput {
  String text;
  int offset;

  public Perl5StreamInput(Reader reader) {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[1024];
    try {
      for (int n; (n = reader.read(buf)) > 0; )
        sb.append(buf, 0, n);
    } catch (IOException e) {
    }
    text = sb.toString();
  }
}
