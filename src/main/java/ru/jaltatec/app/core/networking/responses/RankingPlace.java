/*
 * Models one entry of a class rating as read from JSON: the place, its subject, its average,
 * images, an app link, whether it is the person in context, and a trend. The fields have getters
 * only, except percent, which screens set after loading. The nested AverageMark accepts two JSON
 * shapes through its own TypeAdapter and then behaves as its text wherever a CharSequence is
 * expected, while getAverageMark still yields a number.
 */
package ru.jaltatec.app.core.networking.responses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ru.jaltatec.app.R;

/**
 * A place in a class rating: the pupil's place in a subject (older answers) or one pupil's place in the class
 * (newer answers). Java, so that callers may use both {@code isContextUser} and {@code isContextUser()},
 * {@code percent} and {@code setPercent()}.
 */
public class RankingPlace {
    /**
     * Direction of the place's change; when the answer has no trend the field stays null.
     */
    public enum Trend {
        Up,
        Down,
        Equal
    }

    private Integer place;
    private Subject subject;
    private AverageMark averageMark;
    private String imageUrl;
    private String sharingImageUrl;
    private String appUrl;
    private boolean isContextUser;
    private Integer percent;
    private Trend trend;

    public Integer getPlace() {
        return place;
    }

    public Subject getSubject() {
        return subject;
    }

    public AverageMark getAverageMark() {
        return averageMark;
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

    public boolean isContextUser() {
        return isContextUser;
    }

    /** Length of the place's bar, 0..100; set by the screens, not sent. */
    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Trend getTrend() {
        return trend;
    }

    /**
     * A null trend gives false, the same as Down or Equal.
     */
    public boolean isTrendUp() {
        return trend == Trend.Up;
    }

    /** "1 место по предмету «Математика»": one line of the share text. */
    public String getSubjectPlaceString(Context context) {
        // Place and subject name go into the format string as they are, so a null subject passes a
        // null name argument.
        return context.getString(R.string.d_place_by_subject_s, place, subject == null ? null : subject.getName());
    }

    /**
     * The average of a place. Older answers send an object ({@code averageMark}, {@code weightedAverageMark}),
     * newer ones a string: both are read, and the value reads as its text (the plain average, else the weighted
     * one) wherever text is expected.
     */
    @JsonAdapter(AverageMark.Adapter.class)
    public static class AverageMark implements CharSequence {
        /**
         * Only an object answer fills these two; for a string answer both stay null.
         */
        private final Double averageMark;
        private final Double weightedAverageMark;
        private final String text;

        public AverageMark(Double averageMark, Double weightedAverageMark, String text) {
            this.averageMark = averageMark;
            this.weightedAverageMark = weightedAverageMark;
            // Text is never null: given text wins, else the plain average, else the weighted one,
            // else "". For example (null, 4.25, null) gives "4.25".
            this.text = text != null ? text
                    : averageMark != null ? averageMark.toString()
                    : weightedAverageMark != null ? weightedAverageMark.toString() : "";
        }

        public Double getAverageMark() {
            // With either number present this returns the plain average, even when it is null;
            // with neither, the string answer is parsed, so text "4,5" gives 4.5 and "-" gives
            // null.
            return averageMark != null || weightedAverageMark != null ? averageMark : toDoubleOrNull();
        }

        public Double getWeightedAverageMark() {
            return weightedAverageMark;
        }

        public double toDouble() {
            // Commas become dots so that decimal commas parse; text that is not a number throws
            // NumberFormatException.
            return Double.parseDouble(text.replace(',', '.'));
        }

        private Double toDoubleOrNull() {
            try {
                return toDouble();
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public int length() {
            // Each CharSequence method reads text, so the value shows as its text wherever one is
            // expected.
            return text.length();
        }

        @Override
        public char charAt(int index) {
            return text.charAt(index);
        }

        @NonNull
        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @NonNull
        @Override
        public String toString() {
            return text;
        }

        static class Adapter extends TypeAdapter<AverageMark> {
            @Override
            public void write(JsonWriter out, AverageMark value) throws IOException {
                // A null value is written as JSON null.
                if (value == null) {
                    out.nullValue();
                } else if (value.averageMark == null && value.weightedAverageMark == null) {
                    // A text-only value goes back out as a string and one with numbers as an
                    // object, so writing and then reading keeps its shape.
                    out.value(value.text);
                } else {
                    out.beginObject().name("averageMark").value(value.averageMark)
                            .name("weightedAverageMark").value(value.weightedAverageMark).endObject();
                }
            }

            @Override
            public AverageMark read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // Any token other than an object is taken as text; nextString also accepts a
                // number, so 4.5 becomes text "4.5" with both numbers null.
                if (token != JsonToken.BEGIN_OBJECT) return new AverageMark(null, null, in.nextString());
                Double average = null;
                Double weighted = null;
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    // A null member is consumed and leaves its number null; names other than the
                    // two are skipped.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                    } else if (name.equals("averageMark")) {
                        average = in.nextDouble();
                    } else if (name.equals("weightedAverageMark")) {
                        weighted = in.nextDouble();
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();
                // Text is null here, so the constructor derives it from the numbers.
                return new AverageMark(average, weighted, null);
            }
        }
    }
}
