/*
 * A lazily created singleton holding a base ID, which is the stored installation ID on Android and
 * a random long otherwise. hashWith mixes that base ID into derived 64-bit IDs.
 */
package com.norlavik.service;

import android.content.Context;

import com.norlavik.util.Platform;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.Random;

public class IdGenerator
{

    private static IdGenerator instance = null;
    private static HashFunction md5Hasher = Hashing.md5();
    private long id;

    public long getId() {
        return id;
    }

    private IdGenerator() {}
    public static IdGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new IdGenerator(context);
        }
        return instance;
    }

    private IdGenerator(Context context)
    {
        long id = 0;

        if(Platform.INSTANCE.isAndroid) {
            id = loadInstallationId(context);
        }

        // 0 doubles as "no installation ID", so it is replaced by a random value.
        this.id = (id == 0 ? randomId() : id);
    }

    public long generateHashedId() {
        return hashWith(randomId());
    }

    public long hashWith(long id) {
        // Takes the MD5 of the base ID followed by the argument, truncated to its first eight
        // bytes as a long.
        return md5Hasher.newHasher().putLong(this.id).putLong(id).hash().asLong();
    }

    public static long randomId()
    {
        return new Random().nextLong();
    }

    private long loadInstallationId(Context context)
    {
        return IdServiceAndroid.getInstallationId(context);
    }

}
