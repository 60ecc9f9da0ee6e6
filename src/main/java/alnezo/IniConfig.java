/*
 * Parses INI-style text into default properties for keys before any section header and one
 * Properties per section. load is a single-pass state machine over UTF-8 chunks of 4096 chars: a
 * key ends at the first '=' or ':', the value runs to the line end, '#' or ';' anywhere starts a
 * comment, and a backslash keeps the next char literally.
 */
package alnezo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IniConfig {
	private Properties defaults = new Properties();
	private Map<String, Properties> sections = new HashMap();

	public void load(InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream, "utf-8"));
		ParseState state = ParseState.NORMAL;
		StringBuilder s = new StringBuilder();
		String key = null;
		String section = null;
		boolean isString = false;
		char[] chs = new char[4096];
		int n = reader.read(chs, 0, chs.length);

		while (n >= 0) {
			for (int i = 0; i < n; ++i) {
				char c = chs[i];

				if (state == ParseState.COMMENT) {
					if ((c == '\r') || (c == '\n')) {
						// the line end closes the comment and is then handled like any other line end
						state = ParseState.NORMAL;
					} else {
						continue;
					}
				}

				// An escaped char, even '=', '#' or a line end, is appended as is; after an
				// escaped '\r', a directly following '\n' is kept too, so a value can span lines.
				if (state == ParseState.ESCAPE) {
					s.append(c);
					if (c == '\r') {
						state = ParseState.ESC_CRNL;
					} else {
						state = ParseState.NORMAL;
					}
					continue;
				}

				switch (c) {
				case '\r':
				case '\n':
					if (state == ParseState.ESC_CRNL) {
						if (c == '\n') {
							s.append(c);
							state = ParseState.NORMAL;
							continue;
						}
					}

					// Nothing is stored for a line without a key or with nothing after the
					// separator; key is cleared either way.
					if (s.length() > 0) {
						String v = s.toString().trim();
						s = new StringBuilder();
						if (key != null) {
							if (section == null) {
								this.setDefault(key, v);
							} else {
								this.setSectionValue(section, key, v);
							}
						}
					}
					key = null;
					break;
				case '\\':
					state = ParseState.ESCAPE;
					break;
				// '[' starts a section name only before a key; inside a value it is plain text.
				case '[':
					if (key != null) {
						s.append(c);
						break;
					}
					s = new StringBuilder();
					isString = true;
					break;
				case ']':
					if (isString) {
						section = s.toString().trim();
						s = new StringBuilder();
						isString = false;
						// Re-declaring a section replaces its Properties, dropping the values read
						// for it earlier.
						this.sections.put(section, new Properties());
					} else {
						s.append(c);
					}
					break;
				case '=':
				case ':':
					if (key == null) {
						key = s.toString().trim();
						s = new StringBuilder();
						break;
					}

					s.append(c);
					break;
				case '#':
				case ';':
					state = ParseState.COMMENT;
					break;
				default:
					s.append(c);
					break;
				}

			}

			n = reader.read(chs, 0, chs.length);
		}

		// Stores the last line when the text does not end in a line break.
		if (s.length() > 0) {
			String v = s.toString().trim();
			if (key != null) {
				if (section == null) {
					this.setDefault(key, v);
				} else {
					this.setSectionValue(section, key, v);
				}
			}
		}
	}

	public String getSectionValue(String sectionName, String key) {
		Properties section = this.sections.get(sectionName);
		return section == null ? null : section.getProperty(key);
	}

	public void setDefault(String key, String value) {
		this.defaults.setProperty(key, value);
	}

	public void setSectionValue(String sectionName, String key, String value) {
		Properties section = this.sections.get(sectionName);
		if (section == null) {
			section = new Properties();
			this.sections.put(sectionName, section);
		}

		section.setProperty(key, value);
	}
}
