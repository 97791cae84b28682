/*
 * Bundles the extra data for one match: highlight text, a background image, a stats link, an event
 * type, two lists of MatchMoreStream and share texts. Sharings holds three Content entries, each a
 * title and body, kept under before, during and after.
 */
package com.cyveto.coplay.bean;

import java.util.List;

public class MatchMoreItem {
	private String highlight;
	private String bgimage;
	private String stats_url;
	private String etype;
	private List<MatchMoreStream> stream;
	/**
	 * Same element type as stream, but kept as a separate list.
	 */
	private List<MatchMoreStream> stream3rd;
	private Sharings sharings;

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getStats_url() {
		return stats_url;
	}

	public void setStats_url(String stats_url) {
		this.stats_url = stats_url;
	}

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public List<MatchMoreStream> getStream() {
		return stream;
	}

	public void setStream(List<MatchMoreStream> stream) {
		this.stream = stream;
	}

	public List<MatchMoreStream> getStream3rd() {
		return stream3rd;
	}

	/**
	 * Returns this so calls can be chained, unlike the other setters here, which return void.
	 */
	public MatchMoreItem setStream3rd(List<MatchMoreStream> stream3rd) {
		this.stream3rd = stream3rd;
		return this;
	}

	public Sharings getSharings() {
		return sharings;
	}

	public void setSharings(Sharings sharings) {
		this.sharings = sharings;
	}

	/**
	 * Static nested, so it can be created without an outer MatchMoreItem; the same holds for
	 * Content.
	 */
	public static class Sharings {
		private Content after;
		private Content before;
		private Content during;

		public Content getAfter() {
			return after;
		}

		public void setAfter(Content after) {
			this.after = after;
		}

		public Content getBefore() {
			return before;
		}

		public void setBefore(Content before) {
			this.before = before;
		}

		public Content getDuring() {
			return during;
		}

		public void setDuring(Content during) {
			this.during = during;
		}

		public static class Content {
			private String title;
			private String body;

			public String getBody() {
				return body;
			}

			public void setBody(String body) {
				this.body = body;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}
		}
	}

}
