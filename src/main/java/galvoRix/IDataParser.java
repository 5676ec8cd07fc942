package galvoRix;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.model.BLETagModel;

/**
 * Turns one event record read from a device into a model. Returns null for an unknown or empty
 * record.
 */
public interface IDataParser {
    BLETagModel parse(BinaryReader reader);
}
