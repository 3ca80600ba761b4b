/*
 * Turns one line of the CSV layout written by CsvDocumentBuilder back into a Weight, and gives
 * duplicate checks and storage to this app's Database. The line is split with the commons-lang CSV
 * tokenizer, and tokens are assigned to fields by position. A line with an unexpected number of
 * values, or with a value that is not a number where one is needed, is logged and yields null. The
 * three database hooks cast the shared types to Database and Weight.
 */
package de.nornenex.weightcompanion.data.export;

import android.content.Context;
import android.util.Log;

import de.nornenex.companion.commons.data.AbstractDatabase;
import de.nornenex.companion.commons.data.export.AbstractMeasurementsImporter;
import de.nornenex.companion.commons.data.model.Measurement;
import de.nornenex.weightcompanion.data.Database;
import de.nornenex.weightcompanion.data.model.Weight;

import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.StrTokenizer;

public class MeasurementsImporter extends AbstractMeasurementsImporter {

  public MeasurementsImporter(final Context context) {
    super(context);
  }


  @Override
  protected AbstractDatabase createDatabase(final Context context) {
    return new Database(context);
  }

  @Override
  protected Measurement parseMeasurement(final String line) {
    // Filled in field by field; fields for tokens that never appear keep Weight's defaults.
    Weight weight = new Weight();

    final StrTokenizer tokenizer = StrTokenizer.getCSVInstance(line);
    // Starts at -1 so that after the loop it holds the index of the last token, which is one less
    // than the token count.
    int numTokens = -1;

    try {
      while (tokenizer.hasNext()) {
        numTokens += 1;

        final String token = tokenizer.nextToken();
        // Indexes above 5, such as the "$$$" end marker of an exported record, match no case and
        // are ignored.
        switch (numTokens) {
          case 0:
            // timestamp
            weight.setDateTime(new Date(Long.valueOf(token)));
            break;
          case 1:
            // weight
            weight.setWeight(Float.valueOf(token));
            break;
          case 2:
            // comment
            weight.setComment(StringEscapeUtils.unescapeCsv(token));
            break;
          case 3:
            // waist
            weight.setWaist(Float.valueOf(token));
            break;
          case 4:
            // hip
            weight.setHip(Float.valueOf(token));
            break;
          case 5:
            // device
            weight.setDevice(StringEscapeUtils.unescapeCsv(token));
            break;
        }
      }

      // examine number of tokens
      if (numTokens == 3 || numTokens == 6) {
        // file format okay
      } else {
        // we have not the expected number of values in this line, skip it
        Log.e(getClass().getSimpleName(), String.format("number of values in one line doesn't match csv format of *.wc files. expected %d or %d, but it was %d", 3, 6, numTokens));

        // skip broken lines
        return null;
      }
    } catch (final NumberFormatException nfe) {
      // this value cannot be parsed into numerical data
      Log.e(getClass().getSimpleName(), "value doesn't match expected format", nfe);

      // skip lines with unparsable values
      return null;
    }

    // Reached only for lines with 4 or 7 tokens. An exported record has six fields plus "$$$",
    // which is 7 tokens and numTokens 6. A 4-token line sets only the timestamp, weight, comment
    // and waist.
    return weight;
  }

  @Override
  protected boolean measurementExists(final AbstractDatabase database, final Measurement weightMeasurement) {
    // Whether a parsed weight counts as already present is decided entirely by
    // Database.hasDuplicate.
    return ((Database) database).hasDuplicate((Weight) weightMeasurement);
  }

  @Override
  protected void storeMeasurement(final AbstractDatabase db, final Measurement weightMeasurement) {
    ((Database) db).storeOrUpdatWeightMeasurement((Weight) weightMeasurement, true);
  }
}
