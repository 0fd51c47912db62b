/*
 * Holds Android resource identifiers as public constants in a single final class, with no methods
 * and no state other than its fields. The int[] fields hold lists of identifiers and the int
 * fields hold small integers, declared with mixed names in one sequence. Every int field here is
 * set from a literal, so Java treats it as a constant variable and copies its value into each
 * class that reads it. The arrays are built when the class is first initialized, and all readers
 * then share those arrays.
 */
package app.resources;

/**
 * Android resource identifiers.
 */
public final class ResourceIds {
    /**
     * Creates the first of the array fields. Each array initializer in this class allocates its
     * own array during class initialization, so two fields with equal contents are still separate
     * objects. final fixes only the reference, so code that writes an element changes it for every
     * reader of this field. This array has 7 elements, so valid indexes run from 0 to 6.
     */
    public static final int[] A = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Has 42 entries: 7 values in the 1684… range, then 35 in the 2130… range. Its first value,
     * 16842804, is also the first element of A, B, I8, N8 and Z4, so it recurs across several
     * lists.
     */
    public static final int[] A0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968771, 2130968772, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968794, 2130968795, 2130968796, 2130968798, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130969049, 2130969157, 2130969174, 2130969179, 2130969579, 2130969614, 2130969617, 2130969651, 2130969818, 2130969834};
    /**
     * Is a constant variable because it is a static final int set from a literal. Any class that
     * reads it stores the value 1 when that class is built and does not read this field at run
     * time. Changing the number therefore reaches callers only after they are rebuilt. Reading the
     * field also does not start initialization of this class, unlike reading one of the array
     * fields.
     */
    public static final int A1 = 1;
    public static final int A2 = 5;
    public static final int A3 = 2;
    public static final int A4 = 0;
    /**
     * Holds a one-element array, so index 0 is its only valid position and its length is 1.
     */
    public static final int[] A5 = {2130969702};
    public static final int A6 = 0;
    /**
     * Starts a run of fields whose values rise by one with each uppercase letter: A7 is 5, B7 is
     * 6, and so on up to Z7, which is 30. Because each value is a compile-time constant, editing
     * one of them does not shift the others.
     */
    public static final int A7 = 5;
    public static final int A8 = 59;
    /**
     * Has 22 entries, starting with the same 16842804 that opens A and A0. The other 21 values are
     * all in the 2130… range.
     */
    public static final int[] B = {16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130969012, 2130969013, 2130969014, 2130969015, 2130969017, 2130969018, 2130969019, 2130969020, 2130969037, 2130969092, 2130969127, 2130969136, 2130969247, 2130969335, 2130969773, 2130969828};
    public static final int B0 = 0;
    public static final int B1 = 2;
    /**
     * Holds two values. U2 holds only the first of them, 2130968684, in its own separate
     * one-element array.
     */
    public static final int[] B2 = {2130968684, 2130968685};
    public static final int B3 = 3;
    public static final int B4 = 1;
    /**
     * Has five entries: two in the 1684… range followed by three in the 2130… range.
     */
    public static final int[] B5 = {16842972, 16843551, 2130969293, 2130969455, 2130969924};
    public static final int B6 = 1;
    public static final int B7 = 6;
    public static final int B8 = 60;
    /**
     * Is one of the longest lists in the class. It begins with two values in the 1684… range,
     * followed by a long ascending run in the 2130… range.
     */
    public static final int[] C = {16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968619, 2130968624, 2130968625, 2130968626, 2130968627, 2130968652, 2130968699, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968735, 2130968736, 2130968768, 2130968778, 2130968835, 2130968836, 2130968837, 2130968839, 2130968840, 2130968841, 2130968842, 2130968861, 2130968863, 2130968874, 2130968902, 2130968987, 2130968992, 2130968993, 2130969002, 2130969007, 2130969024, 2130969025, 2130969029, 2130969030, 2130969032, 2130969168, 2130969187, 2130969338, 2130969339, 2130969340, 2130969341, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969493, 2130969494, 2130969495, 2130969523, 2130969525, 2130969559, 2130969561, 2130969562, 2130969563, 2130969601, 2130969607, 2130969609, 2130969610, 2130969682, 2130969683, 2130969736, 2130969796, 2130969798, 2130969799, 2130969800, 2130969802, 2130969803, 2130969804, 2130969805, 2130969816, 2130969817, 2130969875, 2130969876, 2130969878, 2130969879, 2130969919, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943};
    public static final int C0 = 1;
    public static final int[] C1 = {2130968811, 2130968814};
    public static final int C2 = 0;
    public static final int[] C3 = {2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366};
    public static final int C4 = 2;
    /**
     * Holds the single value 2130969389. F1 also contains this value as its middle element, though
     * the two fields are separate arrays.
     */
    public static final int[] C5 = {2130969389};
    public static final int C6 = 2;
    public static final int C7 = 7;
    public static final int C8 = 61;
    public static final int[] D = {2130968661, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130969170, 2130969171, 2130969401, 2130969472, 2130969917, 2130969918};
    public static final int D0 = 2;
    public static final int D1 = 0;
    public static final int D2 = 1;
    public static final int[] D3 = {16843296, 2130969668, 2130969669};
    public static final int D4 = 3;
    public static final int D5 = 0;
    /**
     * Has 26 entries, all in the 2130969740–2130969767 band. The band is contiguous except that
     * 2130969762 and 2130969764 are absent, so a list position does not equal the value minus
     * 2130969740 after index 21.
     */
    public static final int[] D6 = {2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969763, 2130969765, 2130969766, 2130969767};
    public static final int D7 = 8;
    public static final int D8 = 62;
    public static final int E = 0;
    public static final int E0 = 3;
    public static final int E1 = 1;
    /**
     * Has 17 entries, starting with 16842766, which also opens g6, k5 and l5's second slot. It
     * ends with 2130969579, 2130969614, 2130969617, 2130969651, and 2130969910 follows them.
     */
    public static final int[] E2 = {16842766, 2130968669, 2130968670, 2130968698, 2130969033, 2130969049, 2130969082, 2130969083, 2130969157, 2130969172, 2130969403, 2130969541, 2130969579, 2130969614, 2130969617, 2130969651, 2130969910};
    public static final int E3 = 0;
    public static final int E4 = 4;
    public static final int[] E5 = {2130969420, 2130969915};
    public static final int E6 = 0;
    public static final int E7 = 9;
    public static final int E8 = 63;
    public static final int F = 1;
    public static final int F0 = 4;
    public static final int[] F1 = {2130968812, 2130969389, 2130969612};
    public static final int F2 = 0;
    public static final int F3 = 1;
    public static final int F4 = 5;
    public static final int[] F5 = {2130969485, 2130969491};
    public static final int F6 = 1;
    public static final int F7 = 10;
    public static final int F8 = 64;
    public static final int G = 2;
    public static final int G0 = 5;
    public static final int G1 = 0;
    public static final int G2 = 1;
    public static final int G3 = 2;
    public static final int G4 = 6;
    /**
     * Has 12 entries and starts with 16842948, which is also the whole of T8 and the first value
     * of m2, n2, p2 and q3.
     */
    public static final int[] G5 = {16842948, 16842987, 16842993, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969252, 2130969575, 2130969680, 2130969695};
    public static final int G6 = 2;
    public static final int G7 = 11;
    public static final int G8 = 65;
    public static final int H = 3;
    public static final int H0 = 6;
    public static final int H1 = 1;
    public static final int H2 = 2;
    /**
     * Opens with 16842964, then six more values in the 1684… range. 2130968669 and 2130968670
     * follow, which are the three values of S8 in the same order.
     */
    public static final int[] H3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670, 2130968910, 2130969033, 2130969173, 2130969175, 2130969176, 2130969177, 2130969180, 2130969181, 2130969579, 2130969614, 2130969617, 2130969711, 2130969712};
    public static final int H4 = 7;
    public static final int[] H5 = {2130969202};
    public static final int H6 = 3;
    public static final int H7 = 12;
    public static final int H8 = 66;
    public static final int I = 4;
    public static final int I0 = 7;
    public static final int I1 = 2;
    public static final int I2 = 3;
    public static final int I3 = 0;
    public static final int I4 = 11;
    public static final int[] I5 = {2130968691};
    public static final int I6 = 4;
    public static final int I7 = 13;
    /**
     * Holds three values, the first of which is the 16842804 shared with A, A0, B, N8 and Z4.
     */
    public static final int[] I8 = {16842804, 2130969047, 2130969048};
    public static final int J = 5;
    public static final int J0 = 8;
    /**
     * Has 23 entries, all in the 2130… range. 2130969860 also appears in M8 and a.
     */
    public static final int[] J1 = {2130968826, 2130968827, 2130968828, 2130968900, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969076, 2130969138, 2130969405, 2130969591, 2130969593, 2130969710, 2130969860, 2130969862, 2130969863, 2130969870, 2130969874};
    public static final int J2 = 4;
    public static final int J3 = 1;
    public static final int J4 = 12;
    public static final int J5 = 0;
    public static final int J6 = 5;
    public static final int J7 = 14;
    public static final int J8 = 0;
    public static final int K = 6;
    public static final int K0 = 9;
    public static final int K1 = 0;
    public static final int K2 = 5;
    public static final int K3 = 2;
    /**
     * Holds three values. P4 holds its first and last, 2130968737 and 2130969911, and x6 holds
     * only 2130969911, each in an array of its own.
     */
    public static final int[] K4 = {2130968737, 2130968762, 2130969911};
    /**
     * Has 17 entries: four in the 1684… range, then thirteen in the 2130… range.
     */
    public static final int[] K5 = {16842970, 16843039, 16843296, 16843364, 2130968815, 2130968877, 2130968978, 2130969144, 2130969182, 2130969249, 2130969556, 2130969557, 2130969599, 2130969600, 2130969718, 2130969727, 2130969925};
    public static final int K6 = 6;
    public static final int K7 = 15;
    public static final int K8 = 1;
    public static final int L = 7;
    public static final int L0 = 10;
    public static final int L1 = 1;
    public static final int L2 = 6;
    public static final int L3 = 3;
    public static final int L4 = 0;
    public static final int[] L5 = {2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916};
    public static final int L6 = 7;
    public static final int L7 = 16;
    public static final int L8 = 2;
    public static final int M = 8;
    public static final int M0 = 11;
    public static final int M1 = 2;
    public static final int M2 = 7;
    public static final int M3 = 4;
    public static final int M4 = 1;
    public static final int M5 = 0;
    public static final int M6 = 8;
    public static final int M7 = 17;
    /**
     * Has 30 entries. Its run from 2130968887 to 2130968892 matches the same run inside a, and
     * 2130969864 to 2130969869 is contiguous.
     */
    public static final int[] M8 = {16842927, 16843072, 2130968731, 2130968823, 2130968824, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130969353, 2130969355, 2130969400, 2130969413, 2130969462, 2130969463, 2130969524, 2130969719, 2130969721, 2130969722, 2130969860, 2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969871, 2130969872};
    public static final int N = 9;
    public static final int N0 = 12;
    public static final int N1 = 3;
    public static final int N2 = 8;
    public static final int N3 = 5;
    public static final int N4 = 2;
    public static final int N5 = 1;
    public static final int N6 = 9;
    public static final int N7 = 18;
    /**
     * Holds eight values, the last being 2130968669, which also appears in B's neighbours H3, S8,
     * Z, b0, i6 and u5.
     */
    public static final int[] N8 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669};
    public static final int O = 10;
    public static final int O0 = 13;
    public static final int O1 = 4;
    public static final int O2 = 9;
    public static final int O3 = 6;
    public static final int[] O4 = {2130968998, 2130969003, 2130969004, 2130969006, 2130969248};
    public static final int O5 = 2;
    public static final int O6 = 10;
    public static final int O7 = 19;
    /**
     * Has 12 entries, and every one of them also appears in l3: 16843552–16843560, 16843770,
     * 16843840 and 2130969897. Editing one array does not change the other.
     */
    public static final int[] O8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969897};
    public static final int P = 11;
    public static final int P0 = 14;
    public static final int P1 = 5;
    public static final int P2 = 10;
    public static final int P3 = 7;
    public static final int[] P4 = {2130968737, 2130969911};
    public static final int P5 = 3;
    public static final int P6 = 11;
    public static final int P7 = 20;
    public static final int[] P8 = {16842960, 2130968658, 2130968880, 2130968881, 2130969027, 2130969251, 2130969452, 2130969501, 2130969696, 2130969898, 2130969900};
    /**
     * Has nine entries. 2130969888 also appears in g6.
     */
    public static final int[] Q = {16843065, 2130969156, 2130969194, 2130969418, 2130969642, 2130969644, 2130969888, 2130969891, 2130969893};
    public static final int Q0 = 15;
    public static final int Q1 = 6;
    public static final int Q2 = 11;
    public static final int Q3 = 8;
    public static final int Q4 = 0;
    public static final int Q5 = 4;
    public static final int Q6 = 12;
    public static final int Q7 = 21;
    public static final int[] Q8 = {2130968884, 2130969569, 2130969570, 2130969571, 2130969572};
    public static final int R = 1;
    public static final int R0 = 16;
    public static final int R1 = 7;
    public static final int R2 = 12;
    public static final int R3 = 9;
    public static final int R4 = 1;
    public static final int R5 = 5;
    public static final int R6 = 13;
    public static final int R7 = 22;
    public static final int[] R8 = {16842752, 16842970, 2130969487, 2130969490, 2130969839};
    public static final int S = 2;
    public static final int S0 = 17;
    public static final int S1 = 8;
    public static final int S2 = 15;
    public static final int S3 = 10;
    /**
     * Holds 2130969614 and 2130969617. The same pair also appears inside A0, E2, H3, W5, b0, u7,
     * w5 and z4.
     */
    public static final int[] S4 = {2130969614, 2130969617};
    public static final int S5 = 6;
    public static final int S6 = 14;
    public static final int S7 = 23;
    public static final int[] S8 = {16842964, 2130968669, 2130968670};
    public static final int T = 3;
    public static final int T0 = 18;
    public static final int T1 = 9;
    public static final int T2 = 16;
    public static final int T3 = 11;
    public static final int T4 = 0;
    public static final int T5 = 7;
    public static final int T6 = 15;
    public static final int T7 = 24;
    /**
     * Holds only 16842948, which is also the first element of G5, m2, n2, p2 and q3.
     */
    public static final int[] T8 = {16842948};
    public static final int U = 4;
    public static final int U0 = 19;
    public static final int U1 = 10;
    public static final int[] U2 = {2130968684};
    public static final int U3 = 12;
    public static final int U4 = 1;
    public static final int U5 = 8;
    public static final int U6 = 16;
    public static final int U7 = 25;
    public static final int[] U8 = {16842960, 16842994, 16842995};
    public static final int V = 5;
    public static final int V0 = 20;
    public static final int V1 = 11;
    public static final int V2 = 0;
    public static final int V3 = 13;
    /**
     * Shares its last two values, 16844159 and 2130969335, with Z4. Only the first element
     * differs: 16843958 here and 16842804 there.
     */
    public static final int[] V4 = {16843958, 16844159, 2130969335};
    public static final int V5 = 9;
    public static final int V6 = 17;
    public static final int V7 = 26;
    public static final int W = 6;
    public static final int W0 = 21;
    public static final int W1 = 12;
    public static final int[] W2 = {2130969229, 2130969336};
    public static final int W3 = 14;
    public static final int W4 = 0;
    public static final int[] W5 = {2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130969614, 2130969617, 2130969711, 2130969712};
    public static final int W6 = 18;
    public static final int W7 = 27;
    public static final int X = 7;
    public static final int X0 = 22;
    public static final int X1 = 13;
    public static final int X2 = 0;
    public static final int X3 = 15;
    public static final int X4 = 1;
    public static final int X5 = 0;
    public static final int X6 = 19;
    public static final int X7 = 28;
    public static final int Y = 8;
    public static final int Y0 = 23;
    public static final int Y1 = 14;
    public static final int Y2 = 1;
    public static final int Y3 = 16;
    public static final int Y4 = 2;
    public static final int Y5 = 1;
    public static final int Y6 = 20;
    public static final int Y7 = 29;
    /**
     * Has 12 entries. Its last three, 2130969486, 2130969488 and 2130969489, also appear together
     * in b0 and k3.
     */
    public static final int[] Z = {2130968669, 2130969033, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969159, 2130969464, 2130969486, 2130969488, 2130969489};
    public static final int Z0 = 24;
    public static final int Z1 = 15;
    public static final int[] Z2 = {2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134};
    public static final int Z3 = 19;
    /**
     * Holds three values that match V4 in every slot except index 0.
     */
    public static final int[] Z4 = {16842804, 16844159, 2130969335};
    public static final int Z5 = 2;
    public static final int Z6 = 21;
    public static final int Z7 = 30;
    /**
     * Has 29 entries. Its first two values, 2130968660 and 2130968667, are also the first two of
     * e.
     */
    public static final int[] a = {2130968660, 2130968667, 2130968668, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968968, 2130968996, 2130968997, 2130969033, 2130969151, 2130969158, 2130969168, 2130969169, 2130969173, 2130969193, 2130969218, 2130969353, 2130969465, 2130969524, 2130969543, 2130969544, 2130969719, 2130969723, 2130969860, 2130969873};
    public static final int[] a0 = {16843072, 2130969212};
    public static final int a1 = 25;
    public static final int a2 = 16;
    public static final int[] a3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969126, 2130969135, 2130969136, 2130969137, 2130969906};
    public static final int a4 = 20;
    public static final int a5 = 0;
    public static final int a6 = 3;
    public static final int a7 = 22;
    /**
     * Starts a run across the lowercase letters: a8 is 31, b8 is 32, and so on up to z8 at 56, one
     * higher for each letter.
     */
    public static final int a8 = 31;
    /**
     * Holds only 16842931. The same value starts r2, s3 and w5.
     */
    public static final int[] b = {16842931};
    /**
     * Has 22 entries. It contains all seven values of k3, from 2130969358 to 2130969492, in the
     * same order.
     */
    public static final int[] b0 = {16843039, 16843040, 16843840, 2130968669, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130969143, 2130969358, 2130969359, 2130969360, 2130969486, 2130969488, 2130969489, 2130969492, 2130969614, 2130969617};
    public static final int b1 = 26;
    public static final int b2 = 17;
    public static final int[] b3 = {16843017, 16843264, 2130969139};
    public static final int[] b4 = {2130968769, 2130969611, 2130969673};
    public static final int b5 = 1;
    public static final int b6 = 4;
    public static final int b7 = 23;
    public static final int b8 = 32;
    public static final int[] c = {16843071};
    public static final int c0 = 0;
    public static final int c1 = 27;
    public static final int c2 = 18;
    public static final int c3 = 0;
    public static final int c4 = 0;
    public static final int c5 = 2;
    public static final int c6 = 5;
    public static final int c7 = 24;
    public static final int c8 = 33;
    /**
     * Is an empty array, so its length is 0 and any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] d = {};
    public static final int d0 = 1;
    public static final int d1 = 28;
    public static final int d2 = 19;
    public static final int d3 = 1;
    public static final int d4 = 1;
    public static final int[] d5 = {2130968813, 2130969241};
    public static final int d6 = 6;
    public static final int d7 = 25;
    public static final int d8 = 34;
    public static final int[] e = {2130968660, 2130968667, 2130968822, 2130969151, 2130969723, 2130969873};
    public static final int e0 = 2;
    public static final int e1 = 29;
    public static final int e2 = 20;
    public static final int e3 = 2;
    public static final int e4 = 2;
    public static final int[] e5 = {2130969354, 2130969356, 2130969464, 2130969720, 2130969861};
    public static final int e6 = 9;
    /**
     * Has 16 entries. Its last four, 2130969127, 2130969136, 2130969773 and 2130969828, also
     * appear in B.
     */
    public static final int[] e7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969127, 2130969136, 2130969773, 2130969828};
    public static final int e8 = 35;
    public static final int[] f = {2130969059, 2130969200};
    public static final int f0 = 3;
    public static final int f1 = 30;
    public static final int f2 = 21;
    /**
     * Holds three values. g3 holds the same values without the middle 16842960.
     */
    public static final int[] f3 = {16842755, 16842960, 16842961};
    public static final int[] f4 = {16843277, 2130968972, 2130968973, 2130968974, 2130968975, 2130969471, 2130969560, 2130969944, 2130969945, 2130969946};
    public static final int f5 = 0;
    public static final int f6 = 10;
    public static final int f7 = 0;
    public static final int f8 = 36;
    public static final int[] g = {16842994, 2130968732, 2130968733, 2130969342, 2130969343, 2130969461, 2130969656, 2130969670};
    public static final int g0 = 4;
    public static final int g1 = 31;
    public static final int g2 = 22;
    public static final int[] g3 = {16842755, 16842961};
    public static final int g4 = 1;
    public static final int g5 = 1;
    /**
     * Has 22 entries, starting with 16842766, which also opens E2 and k5.
     */
    public static final int[] g6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969148, 2130969149, 2130969244, 2130969245, 2130969842, 2130969843, 2130969844, 2130969845, 2130969846, 2130969850, 2130969851, 2130969852, 2130969856, 2130969888, 2130969889, 2130969890, 2130969892};
    public static final int g7 = 1;
    public static final int g8 = 37;
    /**
     * Has the same six values in the same order as t6. The two fields are still separate arrays,
     * so writing an element of one leaves the other unchanged.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int h0 = 5;
    public static final int h1 = 32;
    public static final int[] h2 = {2130969257, 2130969258};
    public static final int[] h3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int h4 = 2;
    public static final int h5 = 2;
    public static final int[] h6 = {2130969677, 2130969678, 2130969679};
    public static final int h7 = 2;
    public static final int h8 = 38;
    /**
     * Holds 16842960 and 16843161. u6 holds only 16843161, and j starts with it.
     */
    public static final int[] i = {16842960, 16843161};
    public static final int i0 = 6;
    public static final int i1 = 33;
    public static final int i2 = 0;
    public static final int[] i3 = {16843173, 16844052};
    public static final int i4 = 3;
    public static final int i5 = 3;
    public static final int[] i6 = {16843039, 2130968615, 2130968641, 2130968666, 2130968669, 2130968670, 2130969033, 2130969399};
    public static final int i7 = 3;
    public static final int i8 = 39;
    public static final int[] j = {16843161, 16843849, 16843850, 16843851};
    public static final int j0 = 7;
    public static final int j1 = 34;
    public static final int j2 = 1;
    public static final int[] j3 = {2130968636, 2130968695, 2130968721, 2130968901, 2130968959, 2130969188, 2130969189, 2130969190, 2130969191, 2130969484, 2130969581, 2130969582, 2130969583, 2130969926};
    public static final int j4 = 4;
    public static final int j5 = 4;
    public static final int j6 = 0;
    public static final int j7 = 4;
    public static final int j8 = 40;
    public static final int[] k = {16842964, 16843919, 16844096, 2130969033, 2130969060, 2130969332, 2130969333, 2130969709};
    public static final int k0 = 8;
    public static final int k1 = 35;
    public static final int[] k2 = {16843173, 16843551, 16844359, 2130968634, 2130969243};
    /**
     * Has seven entries, and each one also appears in b0, in the same order.
     */
    public static final int[] k3 = {2130969358, 2130969359, 2130969360, 2130969486, 2130969488, 2130969489, 2130969492};
    public static final int k4 = 6;
    public static final int[] k5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int k6 = 1;
    public static final int k7 = 5;
    public static final int k8 = 41;
    public static final int l = 0;
    public static final int l0 = 9;
    public static final int l1 = 36;
    public static final int[] l2 = {16843015, 2130968730, 2130968737, 2130968738};
    /**
     * Has 19 entries. Twelve of them are exactly the contents of O8.
     */
    public static final int[] l3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968961, 2130969141, 2130969455, 2130969457, 2130969897, 2130969899, 2130969901};
    public static final int l4 = 7;
    public static final int[] l5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968635, 2130968886, 2130969180, 2130969181, 2130969473, 2130969643, 2130969881};
    public static final int l6 = 2;
    public static final int l7 = 6;
    public static final int l8 = 42;
    public static final int m = 1;
    public static final int m0 = 10;
    public static final int m1 = 37;
    /**
     * Is among the longest arrays here and overlaps heavily with n2, p2 and q3. All four contain
     * the long run that begins at 2130969259.
     */
    public static final int[] m2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968639, 2130968640, 2130968681, 2130968682, 2130968683, 2130968763, 2130968882, 2130968883, 2130969011, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969147, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969320, 2130969331, 2130969455, 2130969456, 2130969501, 2130969509, 2130969518, 2130969553, 2130969554, 2130969555, 2130969897, 2130969899, 2130969901, 2130969924};
    /**
     * Matches o3 in its first 16 entries. It differs only at the end: this array ends with
     * 2130969928 to 2130969932, while o3 ends with 2130969927 to 2130969931. Both have 21 entries.
     */
    public static final int[] m3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968961, 2130969141, 2130969455, 2130969457, 2130969899, 2130969901, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932};
    public static final int m4 = 8;
    public static final int[] m5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969540, 2130969713};
    public static final int m6 = 3;
    public static final int m7 = 7;
    public static final int m8 = 43;
    public static final int n = 2;
    public static final int n0 = 11;
    public static final int n1 = 39;
    /**
     * Begins with 16842948, like m2 and p2, but lists a different set of 1684… values before the
     * 2130… run.
     */
    public static final int[] n2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968681, 2130968682, 2130968683, 2130968763, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968879, 2130968882, 2130968883, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969147, 2130969250, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969320, 2130969325, 2130969331};
    public static final int[] n3 = {2130968961, 2130969011, 2130969141, 2130969240, 2130969457, 2130969501, 2130969503, 2130969504, 2130969505, 2130969506, 2130969675, 2130969899};
    public static final int n4 = 9;
    public static final int[] n5 = {2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431};
    public static final int n6 = 4;
    public static final int n7 = 8;
    public static final int n8 = 44;
    public static final int o = 3;
    public static final int o0 = 12;
    public static final int o1 = 40;
    public static final int[] o2 = {2130968885, 2130969514};
    public static final int[] o3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968961, 2130969141, 2130969455, 2130969457, 2130969899, 2130969901, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931};
    public static final int[] o4 = {16843191, 16843192, 16843193, 16843194, 2130969210, 2130969222, 2130969223, 2130969230, 2130969231, 2130969235};
    public static final int[] o5 = {2130968639, 2130968640, 2130969011, 2130969454, 2130969456, 2130969501, 2130969553, 2130969554, 2130969555, 2130969899};
    public static final int o6 = 5;
    public static final int o7 = 9;
    public static final int o8 = 45;
    public static final int p = 4;
    public static final int p0 = 13;
    public static final int p1 = 41;
    /**
     * Has more 1684… entries than m2, adding 16843189 and 16843190. It omits 2130969277 and
     * 2130969300 from the later run.
     */
    public static final int[] p2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968639, 2130968640, 2130968681, 2130968682, 2130968683, 2130968763, 2130968878, 2130968882, 2130968883, 2130968985, 2130969011, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969147, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969320, 2130969331, 2130969455, 2130969456, 2130969501, 2130969509, 2130969518, 2130969555, 2130969899, 2130969901};
    public static final int[] p3 = {2130969141, 2130969457, 2130969458, 2130969459, 2130969474, 2130969476, 2130969477, 2130969903, 2130969904, 2130969905, 2130969921, 2130969922, 2130969923};
    public static final int p4 = 0;
    public static final int[] p5 = {2130969475, 2130969478};
    public static final int p6 = 6;
    public static final int p7 = 10;
    public static final int p8 = 46;
    public static final int q = 5;
    public static final int q0 = 14;
    public static final int[] q1 = {2130968770, 2130968790, 2130968791, 2130968792, 2130969611, 2130969671, 2130969673};
    public static final int[] q2 = {2130969242, 2130969708};
    /**
     * Has no 1684… values past 16843702. It ends with 2130969402, 2130969411, 2130969417 and
     * 2130969425, which none of m2, n2 or p2 contain.
     */
    public static final int[] q3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968681, 2130968682, 2130968683, 2130968763, 2130968882, 2130968883, 2130969147, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969320, 2130969331, 2130969402, 2130969411, 2130969417, 2130969425};
    public static final int q4 = 1;
    public static final int[] q5 = {2130968644, 2130968960, 2130969250, 2130969432, 2130969455, 2130969652};
    public static final int q6 = 7;
    public static final int q7 = 12;
    public static final int q8 = 47;
    public static final int r = 6;
    public static final int r0 = 15;
    public static final int r1 = 0;
    /**
     * Starts with 16842931, the single value held by b.
     */
    public static final int[] r2 = {16842931, 2130969254, 2130969255, 2130969256, 2130969305, 2130969318, 2130969319};
    public static final int[] r3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968997, 2130969005, 2130969412, 2130969648};
    public static final int r4 = 2;
    public static final int[] r5 = {2130968977, 2130969251};
    public static final int[] r6 = {16842930, 16843126, 16843131, 16843362, 2130969524};
    public static final int r7 = 14;
    public static final int r8 = 48;
    public static final int s = 7;
    public static final int s0 = 16;
    public static final int s1 = 1;
    public static final int[] s2 = {2130968650, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968969, 2130968970, 2130968971, 2130969415};
    public static final int[] s3 = {16842931, 16842996, 16842997, 16843137};
    public static final int s4 = 3;
    public static final int[] s5 = {2130969769, 2130969770, 2130969771};
    public static final int[] s6 = {16842960, 2130968884};
    public static final int[] s7 = {2130969823};
    public static final int s8 = 49;
    public static final int[] t = {2130969703, 2130969704, 2130969706, 2130969707};
    public static final int t0 = 17;
    public static final int t1 = 2;
    public static final int[] t2 = {2130968646, 2130968647, 2130968678, 2130968834, 2130969016, 2130969142, 2130969681, 2130969841};
    public static final int[] t3 = {2130969192, 2130969196};
    public static final int t4 = 4;
    public static final int[] t5 = {16843093, 16843097, 16843173, 2130969357, 2130969614};
    /**
     * Repeats h's six values in a separate array object.
     */
    public static final int[] t6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int t7 = 0;
    public static final int t8 = 50;
    public static final int[] u = {2130969327, 2130969328, 2130969329};
    public static final int u0 = 18;
    public static final int u1 = 3;
    public static final int[] u2 = {2130969033};
    public static final int u3 = 0;
    public static final int u4 = 5;
    public static final int[] u5 = {2130968669, 2130969033, 2130969208, 2130969209, 2130969214, 2130969215, 2130969219, 2130969220, 2130969221, 2130969233, 2130969234, 2130969235, 2130969246, 2130969413};
    /**
     * Holds only 16843161, which is also the last value of i and the first value of j.
     */
    public static final int[] u6 = {16843161};
    /**
     * Has 67 entries. It contains 2130969614 and 2130969617, the pair held by S4.
     */
    public static final int[] u7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969061, 2130969152, 2130969153, 2130969154, 2130969155, 2130969164, 2130969165, 2130969166, 2130969167, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969511, 2130969512, 2130969513, 2130969537, 2130969538, 2130969539, 2130969614, 2130969617, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969724, 2130969725, 2130969726};
    public static final int u8 = 51;
    public static final int v = 0;
    public static final int v0 = 19;
    public static final int v1 = 4;
    public static final int[] v2 = {2130968825, 2130969033, 2130969070, 2130969157, 2130969651, 2130969666};
    public static final int v3 = 1;
    public static final int v4 = 6;
    public static final int[] v5 = {2130969150, 2130969217, 2130969414, 2130969486, 2130969492};
    public static final int[] v6 = {2130968979};
    public static final int v7 = 0;
    public static final int v8 = 52;
    public static final int w = 1;
    public static final int w0 = 20;
    public static final int w1 = 5;
    public static final int w2 = 0;
    public static final int[] w3 = {16843436, 16843437};
    public static final int w4 = 7;
    /**
     * Has 35 entries and starts with 16842931, the value that b holds alone.
     */
    public static final int[] w5 = {16842931, 16842964, 16842973, 16843039, 2130968701, 2130969003, 2130969004, 2130969022, 2130969033, 2130969150, 2130969209, 2130969211, 2130969213, 2130969214, 2130969215, 2130969216, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969232, 2130969235, 2130969236, 2130969413, 2130969614, 2130969617, 2130969714, 2130969715, 2130969716, 2130969717, 2130969882};
    public static final int[] w6 = {16843044, 16843045, 16843074, 2130969655, 2130969688, 2130969732, 2130969733, 2130969737, 2130969847, 2130969848, 2130969849, 2130969887, 2130969894, 2130969895};
    public static final int w7 = 1;
    public static final int w8 = 53;
    public static final int x = 2;
    public static final int[] x0 = {2130968633};
    public static final int x1 = 6;
    public static final int x2 = 2;
    public static final int[] x3 = {2130968662, 2130968663, 2130968664, 2130968665};
    public static final int x4 = 8;
    public static final int[] x5 = {2130968810, 2130969768};
    /**
     * Holds only 2130969911, which is also the last value of K4 and P4.
     */
    public static final int[] x6 = {2130969911};
    public static final int x7 = 2;
    public static final int x8 = 54;
    public static final int[] y = {16843033, 2130969694, 2130969858, 2130969859};
    public static final int[] y0 = {16843071, 16843072, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968893, 2130968894, 2130968896, 2130968897, 2130968899};
    public static final int[] y1 = {2130969195, 2130969197, 2130969198};
    public static final int y2 = 3;
    public static final int y3 = 0;
    public static final int y4 = 9;
    public static final int[] y5 = {2130968651, 2130969008, 2130969009, 2130969010, 2130969334, 2130969398, 2130969410, 2130969460, 2130969469, 2130969480, 2130969580, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969883, 2130969884, 2130969885};
    public static final int y6 = 0;
    public static final int y7 = 3;
    public static final int y8 = 55;
    public static final int[] z = {16843074, 2130969853, 2130969854, 2130969855};
    public static final int z0 = 3;
    public static final int z1 = 0;
    public static final int z2 = 4;
    public static final int z3 = 1;
    /**
     * Has 13 entries and ends with 2130969705, 2130969711 and 2130969712. The last two also end H3
     * and W5.
     */
    public static final int[] z4 = {16843237, 2130968747, 2130968771, 2130968773, 2130968774, 2130968775, 2130968776, 2130969579, 2130969614, 2130969617, 2130969705, 2130969711, 2130969712};
    public static final int[] z5 = {16843126, 16843465, 2130969483};
    public static final int[] z6 = {16842754, 16842994, 16843087};
    public static final int z7 = 4;
    /**
     * Is the largest literal in the z run. Every value in the class is below Integer.MAX_VALUE
     * (2147483647), so each literal fits an int without a suffix. The largest, 2130969946 in f4,
     * still leaves 16513701 of headroom.
     */
    public static final int z8 = 56;
}
