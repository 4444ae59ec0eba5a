package calveza;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/*
MyReader
 Tracks the line number that was read, and skips any lines that are blank or entirely commented.
 */
class MyReader {
	BufferedReader br;
	int line;
	public MyReader(String file) throws FileNotFoundException {
		this(new FileReader(file));
	}
	public MyReader(Reader reader) {
		this(new BufferedReader(reader));
	}
	public MyReader(BufferedReader reader) {
		br = reader;
		line = 0;
	}
	public String readLine() throws IOException {
		String l = null;
		do {
			l = br.readLine();
			// Counts every physical line, including skipped comment and blank lines, so Line
			// numbers match the source file.
			line++;
			if (l == null)
				return l;
			// trim any full or partial comment
			int i;
			// A '#' starts a comment anywhere on the line. There is no escape for it.
			if ((i=l.indexOf('#')) >= 0)
				l = l.substring(0, i);
		} while (l.trim().equals(""));
		return l;
	}
	public Line getLine() {
		String l = null;
		try {
			l = readLine();
		} catch (IOException e) {
			// A read error is printed and then treated as end of input.
			e.printStackTrace();
		}
		if (l == null)
			return null;
		else
			return new Line(l, line);
	}
	public int lineNumber() {
		return line;
	}
	public void close() throws Exception {
		br.close();
	}
}
