/*
 * Gson-mapped holder for the JSON array "entries", each element read as a UrlConfig2.
 */
package garvalix.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntryListConfig {
	@SerializedName("entries")
	private List<UrlConfig2> entries;

	public List<UrlConfig2> getEntries() {
		return entries;
	}
}
