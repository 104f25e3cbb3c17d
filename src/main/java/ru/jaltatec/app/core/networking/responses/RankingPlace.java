package ru.jaltatec.app.core.networking.responses;

import android.content.Context;

import java.io.Serializable;
import java.util.Objects;

import ru.jaltatec.app.R;

/**
 * A place in a rating: the pupil's (isContextUser) or a classmate's, overall or by subject. Java, so that callers may
 * read isContextUser and percent both as properties and as methods.
 */
public class RankingPlace implements Serializable {
    public enum Trend { Up, Down, Equal }

    private Integer place;
    private Subject subject;
    private Trend trend;
    private Boolean isTrendUp;
    private boolean isContextUser;
    private Integer percent;
    private String imageUrl;
    private String sharingImageUrl;
    private String appUrl;

    public Integer getPlace() {
        return place;
    }

    public Subject getSubject() {
        return subject;
    }

    public Trend getTrend() {
        return trend;
    }

    public Boolean isTrendUp() {
        return isTrendUp;
    }

    public boolean isContextUser() {
        return isContextUser;
    }

    /** The bar length of the place in a widget, 0..100. */
    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSharingImageUrl() {
        return sharingImageUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    /** "2 место по предмету Алгебра". */
    public String getSubjectPlaceString(Context context) {
        return context.getString(R.string.d_place_by_subject_s, place == null ? 0 : place,
                subject == null || subject.getName() == null ? "" : subject.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RankingPlace)) return false;
        RankingPlace other = (RankingPlace) o;
        return isContextUser == other.isContextUser && Objects.equals(place, other.place)
                && Objects.equals(subject, other.subject) && trend == other.trend
                && Objects.equals(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(place, subject, trend, isContextUser, imageUrl);
    }
}
