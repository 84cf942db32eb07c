/*
 * Looks up classes, members and archive entries through reflection, with every class and member
 * name produced at run time by decodeString from the shared byte table. findResourceUrl gathers
 * path objects from two ApplicationInfo fields and returns a URL for the first qualifying archive
 * that holds the requested entry. getMember resolves a Class by invoking a method on target, picks
 * a constructor, field or method from it and caches the result in memberCache, which getCached
 * also reads. getIntIndex, hashOf and invokeCreate pass identical arguments to decodeString for
 * their class and method names, so they differ only in the parameter types they request. Most
 * methods first add a constant to counterA or counterB, and the parity of that sum chooses between
 * paths.
 */
package com.zalmeza.android.fpjs_pro_internal;

import static com.zalmeza.android.fpjs_pro_internal.EncodedBytes.rethrow;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static-only helper. getMember, getIntIndex, hashOf and invokeCreate read target and loader, and
 * getMember and getCached share the member cache.
 */
public class ReflectionHelper {
    /**
     * Byte table that every decodeString call indexes into. findResourceUrl and the member lookups
     * pass bytes from fixed positions of it as size, offset and seed.
     */
    private static final byte[] data = null;
    /**
     * Mixed into some decodeString offsets, always by OR with a constant such as 1328, 0x42 or
     * 0x48.
     */
    private static final int encodedKey = 0;
    /**
     * counterA and counterB are rolling values kept below 128 by % 128. A method adds a constant
     * to one, stores the reduced sum in the other, and may branch on its parity.
     */
    private static int counterA;
    private static int counterB;

    /**
     * Written by decodeString from counterD plus 107, reduced modulo 128.
     */
    private static int counterC;

    /**
     * Read by decodeString as the base value whose sum with 107 picks the decoding branch.
     */
    private static int counterD;

    /**
     * XORed with the caller's id in getCached before the cache lookup.
     */
    private static int xorKey;
    // Reflected members, keyed by their id
    public static final Map memberCache = new HashMap();
    /**
     * Receiver of the reflected calls in getMember, getIntIndex, hashOf and invokeCreate.
     */
    private static Object target;
    /**
     * Class loader handed to Class.forName with initialize true in those same methods, so the
     * decoded class is loaded and initialized through it.
     */
    private static Object loader;

    // Returns a URL for the entry from the first archive listed in appInfo that contains it, or null
    private static URL findResourceUrl(String entryName, ApplicationInfo appInfo) {
        // The outer try sends any Throwable that is not handled below to rethrow. Ordinary
        // Exceptions inside become a null result or a skip to the next file.
        try {
            int i = 2 % 2;
            List files;
            byte[] bs;
            byte b;
            firstFileAdded: {
                try {
                    // Candidate archives in search order: the object built from the single field
                    // comes first, then one object for each element of the array field.
                    files = new ArrayList<>();
                    bs = data;
                    byte b1 = bs[905];
                    short s1 = bs[1];
                    // The third argument (s1 ^ 0x40 | s1 & 0x40) equals s1 | 0x40. This is the
                    // same value the array-field lookup below passes. For example, s1 = 0x05 gives 0x45.
                    Class<?> c = Class.forName(decodeString(b1, s1, (byte) (s1 ^ 0x40 | s1 & 0x40)));
                    byte b2 = bs[421];
                    short s2 = bs[145];
                    b = 82;
                    // If the single field of appInfo is null, nothing is added for it and the
                    // search goes on to the array field.
                    if (c.getField(decodeString(b2, s2, b)).get(appInfo) == null) {
                        break firstFileAdded;
                    }
                } catch (Exception e) {
                    return null;
                }
                // counterB becomes (counterA + 115) % 128. With counterA at 20 that is 135 % 128 =
                // 7.
                int i1 = counterA + 115;
                counterB = i1 % 128;
                int i2 = i1 % 2;
                Object fieldValue;
                try {
                    byte b1 = bs[905];
                    short s1 = bs[1];
                    // The field is read a second time rather than reusing the value checked above.
                    // A failure here still yields null.
                    fieldValue = Class.forName(decodeString(b1, s1, (byte) (s1 ^ 0x40 | s1 & 0x40)))
                            .getField(decodeString(bs[421], bs[145], b)).get(appInfo);
                } catch (Exception e) {
                    return null;
                }
                int i3 = counterB + 13;
                counterA = i3 % 128;
                int i4 = i3 % 2;
                Object fileObject;
                try {
                    Object[] args = {fieldValue};
                    // Builds the path object by calling the decoded class's single-String
                    // constructor with the field value.
                    fileObject = Class.forName(decodeString(bs[194], (short) -bs[129], (byte) -bs[366]))
                            .getDeclaredConstructor(String.class).newInstance(args);
                } catch (Throwable th) {
                    try {
                        // Reflection wraps a constructor's own exception, so its cause is rethrown
                        // when present. Any Exception then makes the whole search return null,
                        // while an Error escapes to the outer rethrow.
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    } catch (Exception e) {
                        return null;
                    }
                }
                try {
                    files.add(fileObject);
                } catch (Exception e) {
                    return null;
                }
                int i5 = counterA + 17;
                counterB = i5 % 128;
                int i6 = i5 % 2;
            }
            moreFilesAdded: {
                Object[] objArr;
                int length;
                int i7;
                try {
                    byte b1 = bs[905];
                    short s1 = bs[1];
                    // The array field is read only when it is not null. A null array leaves the
                    // list as it is.
                    if (Class.forName(decodeString(b1, s1, (byte) (s1 ^ 0x40 | s1 & 0x40)))
                            .getField(decodeString((byte) -bs[518], bs[1314], b)).get(appInfo) == null) {
                        break moreFilesAdded;
                    }
                    byte b2 = bs[905];
                    short s2 = bs[1];
                    // Same class name as above, because s2 | 0x40 equals the longer OR/XOR form.
                    objArr = (Object[]) Class.forName(decodeString(b2, s2, (byte) (s2 | 0x40)))
                            .getField(decodeString((byte) -bs[518], bs[1314], b)).get(appInfo);
                    length = objArr.length;
                    i7 = 0;
                } catch (Exception e) {
                    return null;
                }
                while (true) {
                    Object str;
                    try {
                        if (i7 >= length) {
                            break;
                        }
                        str = objArr[i7];
                    } catch (Exception e) {
                        return null;
                    }
                    int i8 = counterB;
                    // Equals counterB + 41 (0x29). For counterB = 5, (5|41)<<1 is 90 and 5^41 is
                    // 44, giving 46.
                    int i9 = ((i8 | 0x29) << 1) - (i8 ^ 0x29);
                    counterA = i9 % 128;
                    int i10 = i9 % 2;
                    Object fileObject;
                    try {
                        Object[] args = {str};
                        // Each array element goes to the same single-String constructor. A failure
                        // for any element returns null for the whole search rather than skipping
                        // that element.
                        byte[] bs1 = data;
                        fileObject = Class.forName(decodeString(bs1[194], (short) -bs1[129], (byte) -bs1[366]))
                                .getDeclaredConstructor(String.class).newInstance(args);
                    } catch (Throwable th) {
                        try {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw th;
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    try {
                        files.add(fileObject);
                        // These two lines add 122 and then 0xffffff87 (that is, -121), so i7
                        // advances by one. From 0 it goes to 122, then to 1.
                        int i11 = (i7 ^ 0x7a) + ((i7 & 0x7a) << 1);
                        i7 = ((i11 | 0xffffff87) << 1) - (i11 ^ 0xffffff87);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            Iterator it;
            try {
                it = files.iterator();
            } catch (Exception e) {
                return null;
            }
            while (true) {
                File file;
                try {
                    if (!it.hasNext()) {
                        // Running out of candidates without a match returns null.
                        return null;
                    }
                    // A list element that is not a File throws ClassCastException, which ends the
                    // loop and reaches the final return null.
                    file = (File) it.next();
                } catch (Exception e) {
                    break;
                }
                int i15 = counterA + 65;
                counterB = i15 % 128;
                int i16 = i15 % 2;
                byte[] bs1;
                boolean booleanValue;
                try {
                    bs1 = data;
                    // Calls a no-argument boolean method on the file. A file whose call fails is
                    // skipped, and the search continues.
                    booleanValue = (Boolean) Class.forName(decodeString(bs1[194], (short) -bs1[129], (byte) -bs1[366]))
                            .getMethod(decodeString((byte) (bs1[168] - 1), bs1[215], (byte) -bs1[413]), null)
                            .invoke(file, null);
                } catch (Throwable th) {
                    try {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    } catch (Exception e) {
                        continue;
                    }
                }
                if (booleanValue) {
                    int i18 = counterA + 3;
                    counterB = i18 % 128;
                    if (i18 % 2 != 0) {
                        int key;
                        String value;
                        try {
                            Class<?> cls = Class.forName(decodeString(bs1[194], (short) -bs1[129], (byte) -bs1[366]));
                            byte b1 = bs1[242];
                            key = encodedKey;
                            // The name offset key ^ 0x42 | key & 0x42 equals encodedKey | 0x42.
                            value = (String) cls.getMethod(decodeString(b1, (short) (key ^ 0x42 | key & 0x42), bs1[1244]), null)
                                    .invoke(file, null);
                        } catch (Throwable th) {
                            try {
                                Throwable cause = th.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw th;
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        URL url;
                        ZipFile zip;
                        try {
                            // A file whose string from the call above lacks the decoded suffix is
                            // skipped. This check comes before any archive is opened.
                            if (!value.endsWith(decodeString(bs1[215], (short) (key ^ 0x48 | key & 0x48), bs1[138]))) {
                                continue;
                            }
                            // The URL text is a decoded prefix, then the string from another
                            // no-argument method on the file, then a decoded separator, then
                            // entryName in full. The zip lookup below, by contrast, drops
                            // entryName's first character.
                            StringBuilder builder = new StringBuilder()
                                    .append(decodeString(bs1[421], bs1[1331], (byte) -bs1[366]));
                            String part;
                            try {
                                part = (String) Class.forName(decodeString(bs1[194], (short) -bs1[129], (byte) -bs1[366]))
                                        .getMethod(decodeString((byte) -bs1[518], (short) 88, bs1[1244]), null)
                                        .invoke(file, null);
                            } catch (Throwable th) {
                                Throwable cause = th.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw th;
                            }
                            StringBuilder builder1 = builder.append(part);
                            byte b1 = (byte) -bs1[19];
                            short s3 = (short) 102;
                            String obj2 = builder1.append(decodeString(b1, s3, bs1[1])).append(entryName).toString();
                            try {
                                Object[] args = {obj2};
                                // The URL is built before the archive is checked, so a URL
                                // constructor failure skips this file even if the entry exists.
                                // The class-name offset here reuses the constant 102 from the
                                // separator decode.
                                url = (URL) Class.forName(decodeString(bs1[194], s3, (byte) -bs1[366]))
                                        .getDeclaredConstructor(String.class).newInstance(args);
                            } catch (Throwable th) {
                                Throwable cause = th.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw th;
                            }
                            // Opening the archive can throw for an unreadable or non-zip file,
                            // which the catch below turns into a skip.
                            zip = new ZipFile(file);
                            ZipEntry entry;
                            try {
                                // The first character of entryName is dropped before the zip
                                // lookup. An empty entryName throws here. The archive is closed
                                // and the exception is rethrown, and the catch below then skips to the
                                // next file.
                                entry = zip.getEntry(entryName.substring(1));
                            } catch (Throwable th) {
                                try {
                                    zip.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                            // A missing entry closes the archive before moving to the next file,
                            // so no handle stays open for it.
                            if (entry == null) {
                                zip.close();
                                continue;
                            }
                        } catch (Exception e) {
                            // Any Exception in this step, from decoding through opening the
                            // archive, skips to the next file.
                            continue;
                        }
                        int i19 = counterA + 89;
                        counterB = i19 % 128;
                        int i20 = i19 % 2;
                        closed: {
                            // The archive is closed before its URL is returned. A failing close
                            // skips this file instead of returning.
                            try {
                                if (i20 != 0) {
                                    zip.close();
                                    break closed;
                                }
                                zip.close();
                            } catch (Exception e) {
                                continue;
                            }
                            int i21 = 93 / 0;
                        }
                        return url;
                    } else {
                        try {
                            throw null;
                        } catch (Exception e) {
                            // falls through to the next file
                        }
                    }
                }
            }
            // Reached only when the loop breaks on a list element that is not a File.
            return null;
        } catch (Throwable undeclared) {
            // Throwables not caught inside are passed to rethrow, and its result is thrown.
            throw rethrow(undeclared);
        }
    }

    /**
     * All members are static, and the private constructor keeps instances from being made.
     */
    private ReflectionHelper() {
    }

    /**
     * Returns the cached member stored under i XORed with xorKey, or null when nothing is stored
     * there. The int key is boxed to an Integer, so it compares equal to the Integer keys
     * getMember stores.
     */
    public static Object getCached(int i) {
        Object obj;
        int i2 = 2 % 2;
        int i3 = counterB;
        int i4 = i3 + 3;
        counterA = i4 % 128;
        if (i4 % 2 != 0) {
            memberCache.get(i ^ xorKey);
            ((Object) null).hashCode();
            throw null;
        }
        obj = memberCache.get(i ^ xorKey);
        // (i3 & 31) + (i3 | 31) equals i3 + 31, so counterA becomes (counterB + 31) % 128. For
        // counterB 100 that is 131 % 128 = 3.
        int i7 = (i3 & 31) + (i3 | 31);
        counterA = i7 % 128;
        int i8 = i7 % 2;
        return obj;
    }

    /**
     * Returns a constructor, field or method of a class chosen by (c, i, i2), cached under i3. A
     * null str selects a constructor with parameter types clsArr. A str with a null clsArr selects
     * the field named str. With both set, it selects the method named str. When z is true, the
     * getDeclared lookups find members of any access declared on the class itself. When z is
     * false, the public lookups also include inherited public members.
     */
    public static Object getMember(char c, int i, int i2, int i3, boolean z, String str, Class[] clsArr) {
        try {
            AccessibleObject declaredField;
            int i4 = 2 % 2;
            int i5 = counterA;
            // Equals counterA + 83 by the same OR/XOR identity used for counterB + 41 elsewhere.
            int i6 = ((i5 | 83) << 1) - (i5 ^ 83);
            counterB = i6 % 128;
            int i7 = i6 % 2;
            // A hit under i3 returns at once and ignores every other argument, so one id must
            // always describe the same member.
            Object obj = memberCache.get(Integer.valueOf(i3));
            if (obj != null) {
                return obj;
            }
            Integer valueOf = Integer.valueOf(i3);
            Object obj2 = target;
            int i8 = counterA;
            counterB = ((i8 ^ 3) + ((i8 & 3) << 1)) % 128;
            Class cls;
            try {
                int key = encodedKey;
                // Gets the Class by invoking a decoded method on target with (c, i, i2), the same
                // call invokeCreate makes. The method-name offset key & 1328 | key ^ 1328 equals
                // key | 1328.
                cls = (Class) Class.forName(decodeString(data[1130], (short) 755, data[215]), true, (ClassLoader) loader).getMethod(decodeString(data[168], (short) (key & 1328 | key ^ 1328), data[77]), Character.TYPE, Integer.TYPE, Integer.TYPE).invoke(obj2, new Object[]{Character.valueOf(c), Integer.valueOf(i), Integer.valueOf(i2)});
            } catch (Throwable th) {
                // The target's own exception is unwrapped from its reflective wrapper and
                // rethrown, so it reaches the outer rethrow.
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            int i9;
            if (str == null) {
                if (!z) {
                    // With str null, clsArr is the constructor's parameter list, and
                    // getConstructor finds only public constructors.
                    declaredField = cls.getConstructor(clsArr);
                    int i17 = counterA;
                    int i18 = ((i17 | 87) << 1) - (i17 ^ 87);
                    counterB = i18 % 128;
                    int i19 = i18 % 2;
                } else {
                    declaredField = cls.getDeclaredConstructor(clsArr);
                    i9 = counterA + 3;
                    counterB = i9 % 128;
                    int i16 = i9 % 2;
                }
            } else if (clsArr == null) {
                int i20 = counterB + 107;
                counterA = i20 % 128;
                if (i20 % 2 != 0) {
                    int i21 = 67 / 0;
                    if (!z) {
                        declaredField = cls.getField(str);
                    } else {
                        declaredField = cls.getDeclaredField(str);
                    }
                } else if (!z) {
                    declaredField = cls.getField(str);
                } else {
                    declaredField = cls.getDeclaredField(str);
                }
            } else {
                i9 = 4;
                if (z) {
                    int i10 = counterA + 109;
                    counterB = i10 % 128;
                    if (i10 % 2 == 0) {
                        cls.getDeclaredMethod(str, clsArr);
                        throw null;
                    }
                    declaredField = cls.getDeclaredMethod(str, clsArr);
                    int i11 = counterA;
                    int i12 = ((i11 | 5) << 1) - (i11 ^ 5);
                    counterB = i12 % 128;
                    if (i12 % 2 == 0) {
                        int i14 = 5 / 4;
                    }
                } else {
                    // Public method lookup, which also searches superclasses and interfaces for a
                    // public match.
                    declaredField = cls.getMethod(str, clsArr);
                    int i13 = counterA;
                    int i14 = ((i13 | 45) << 1) - (i13 ^ 45);
                    counterB = i14 % 128;
                    if (i14 % 2 == 0) {
                        int i15 = i9 % 2;
                    }
                }
            }
            // Only a successful lookup is cached. A missing member throws before this line, so the
            // next call with the same id tries again.
            memberCache.put(valueOf, declaredField);
            return declaredField;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Calls the decoded method on target with the single int i and returns its Integer result
     * unboxed. A null result fails on unboxing and goes through rethrow.
     */
    public static int getIntIndex(int i) {
        try {
            int i2 = 2 % 2;
            int i3 = counterB;
            int i4 = ((i3 | 41) << 1) - (i3 ^ 41);
            counterA = i4 % 128;
            if (i4 % 2 != 0) {
                throw null;
            }
            Object obj = target;
            int i5 = (i3 & 43) + (i3 | 43);
            counterA = i5 % 128;
            boolean z = i5 % 2 != 0;
            // counterA ends at (counterB + 111) % 128. For counterB 20 that is 131 % 128 = 3.
            i3 += 111;
            counterA = i3 % 128;
            int i6 = i3 % 2;
            try {
                int key = encodedKey;
                // Uses the same decoded class and method name as getMember and invokeCreate.
                // getMethod with Integer.TYPE picks the overload that takes one primitive int.
                return ((Integer) Class.forName(decodeString(data[1130], (short) 755, data[215]), true, (ClassLoader) loader).getMethod(decodeString(data[168], (short) (key & 1328 | key ^ 1328), data[77]), Integer.TYPE).invoke(obj, new Object[]{Integer.valueOf(i)})).intValue();
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Passes obj to the same-named method on target and returns its int result. The method is
     * found by its exact parameter type Object, so an overload taking a narrower type is not
     * chosen.
     */
    public static int hashOf(Object obj) {
        try {
            int i = 2 % 2;
            int i2 = counterB;
            int i3 = i2 + 9;
            counterA = i3 % 128;
            Object obj2 = target;
            if (i3 % 2 != 0) {
                int out1 = 99 / 0;
            }
            // i5 and i7 are counterB + 117 and counterB + 63, and the second overwrites counterA.
            // For counterB 10, counterA is left at 73.
            int i5 = ((i2 | 117) << 1) - (i2 ^ 117);
            counterA = i5 % 128;
            int i6 = i5 % 2;
            int i7 = ((i2 | 63) << 1) - (i2 ^ 63);
            counterA = i7 % 128;
            int i8 = i7 % 2;
            try {
                int key = encodedKey;
                return ((Integer) Class.forName(decodeString(data[1130], (short) 755, data[215]), true, (ClassLoader) loader).getMethod(decodeString(data[168], (short) (key & 1328 | key ^ 1328), data[77]), Object.class).invoke(obj2, new Object[]{obj})).intValue();
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Invokes the (char, int, int) overload on target and returns its result unchanged. getMember
     * casts this same kind of result to Class.
     */
    public static Object invokeCreate(char c, int i, int i2) {
        try {
            int i3 = 2 % 2;
            int i4 = counterB;
            int i5 = i4 + 23;
            int i6 = i5 % 128;
            counterA = i6;
            Object obj = target;
            if (i5 % 2 != 0) {
                int out2 = 7 / 0;
            }
            i6 += 39;
            counterB = i6 % 128;
            int i7 = i6 % 2;
            try {
                // encodedKey | 1328 is the plain form of the OR/XOR offset the other lookups
                // compute.
                Object invoke = Class.forName(decodeString(data[1130], (short) 755, data[215]), true, (ClassLoader) loader).getMethod(decodeString(data[168], (short) (encodedKey | 1328), data[77]), Character.TYPE, Integer.TYPE, Integer.TYPE).invoke(obj, new Object[]{Character.valueOf(c), Integer.valueOf(i), Integer.valueOf(i2)});
                int i8 = counterB;
                // After a successful call, counterA becomes (counterB + 59) % 128.
                int i9 = ((i8 | 59) << 1) - (i8 ^ 59);
                counterA = i9 % 128;
                if (i9 % 2 != 0) {
                    int out1 = 44 / 0;
                }
                return invoke;
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a string from the byte table
    private static String decodeString(int size, short offset, byte seed) {
            // Builds a byte array from the table. The first byte comes from seed. Each following
            // byte is the previous one minus the next table value minus 3, and table reads start
            // at index offset + 4 (or offset + 74).
            int sz = 2 % 2;
            // counterC receives counterD + 107 modulo 128, and the parity of that sum picks the
            // branch.
            int i2 = counterD;
            int i3_idx = i2 + 107;
            counterC = i3_idx % 128;
            byte[] bytes;
            finished: {
                byte[] bytes2;
                int delta;
                int i;
                int pos;
                int lastIndex;
                int end;
                loopSetup: {
                    initialized: {
                        if (i3_idx % 2 != 0) {
                            int n = 86 >>> size;
                            lastIndex = offset + 74;
                            bytes2 = data;
                            i = seed + 56;
                            bytes = new byte[n];
                            delta = n + 63;
                            if (bytes2 != null) {
                                break initialized;
                            }
                        } else {
                            // In this branch the result has 70 - size bytes, and the loop stops
                            // after writing index 69 - size. For example, size 67 gives 3 bytes.
                            lastIndex = offset + 4;
                            bytes2 = data;
                            i = seed + 33;
                            bytes = new byte[70 - size];
                            delta = 69 - size;
                            if (bytes2 != null) {
                                break initialized;
                            }
                        }
                        i2 += 43;
                        counterC = i2 % 128;
                        int parity = i2 % 2;
                        pos = 0;
                        end = delta;
                        break loopSetup;
                    }
                    int first = 0;
                    // Writes the first byte, derived from the seed, before any table read.
                    bytes[first] = (byte) i;
                    pos = first + 1;
                    // When size is 69, delta is 0, so the result is just the starting byte and no
                    // table byte is read.
                    if (first == delta) {
                        break finished;
                    }
                    // The first table byte becomes the first delta, and end keeps the last index
                    // to write.
                    byte next = bytes2[lastIndex];
                    end = delta;
                    delta = next;
                }
                while (true) {
                    lastIndex++;
                    // Worked case with size 67: bytes[0] is seed + 33, and bytes[1] subtracts
                    // table[offset + 4] and 3 from it. bytes[2] then subtracts table[offset + 5]
                    // and 3, and index 2 equals end, so the loop stops.
                    i = i + -delta - 3;
                    int pos_idx = pos;
                    // The cast keeps only the low 8 bits, so the running value wraps. For example,
                    // 5 - 10 - 3 = -8 is stored as byte -8, and a sum of 200 would be stored as
                    // -56.
                    bytes[pos_idx] = (byte) i;
                    pos = pos_idx + 1;
                    if (pos_idx == end) {
                        break;
                    }
                    delta = bytes2[lastIndex];
                }
            }
            // The hibyte-0 String constructor maps each byte b to char (b & 0xff), so negative
            // bytes become chars 128 to 255.
            return new String(bytes, 0);
    }

}
