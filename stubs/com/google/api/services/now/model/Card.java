// Stand-in for the Google Now API model: one card, with its texts, links and the time it shows.
package com.google.api.services.now.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class Card extends GenericJson {
  @Key
  private String title;
  @Key
  private String text;
  @Key
  private java.util.Map<String, String> textValues;
  @Key
  private String action;
  @Key
  private String logo;
  @Key
  private String justification;
  @Key
  private List<Button> buttons;
  @Key
  private Long startTime;
  @Key
  private Long endTime;

  public Card setTitle(String title) {
    this.title = title;
    return this;
  }

  public Card setText(String text) {
    this.text = text;
    return this;
  }

  public Card setTextValues(java.util.Map<String, String> textValues) {
    this.textValues = textValues;
    return this;
  }

  public Card setAction(String action) {
    this.action = action;
    return this;
  }

  public Card setLogo(String logo) {
    this.logo = logo;
    return this;
  }

  public Card setJustification(String justification) {
    this.justification = justification;
    return this;
  }

  public Card setButtons(List<Button> buttons) {
    this.buttons = buttons;
    return this;
  }

  public Card setStartTime(Long startTime) {
    this.startTime = startTime;
    return this;
  }

  public Card setEndTime(Long endTime) {
    this.endTime = endTime;
    return this;
  }

  /** A button on a card: its label, its id and the link it opens. */
  public static final class Button extends GenericJson {
    @Key
    private String text;
    @Key
    private String id;
    @Key
    private String url;

    public Button(String text, String id, String url) {
      this.text = text;
      this.id = id;
      this.url = url;
    }
  }
}
