/*
 * camera-illusion: native filters and effects for
 * com.ralvovex.cameraillusion.algorithm.ImageProccesing.
 *
 * Pixels are ARGB_8888 ints (0xAARRGGBB); a raw file is packed R,G,B bytes,
 * rows top to bottom. Every raw form loads the file into an int buffer and
 * runs the same routine as the int form, so both give identical pixels.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <jpeglib.h>

#define JF(name) JNIEXPORT void JNICALL \
    Java_com_ralvovex_cameraillusion_algorithm_ImageProccesing_##name

#define PI 3.14159265358979
#define RED(c) (((c) >> 16) & 255)
#define GRN(c) (((c) >> 8) & 255)
#define BLU(c) ((c) & 255)
#define GREY(c) ((77 * RED(c) + 150 * GRN(c) + 29 * BLU(c)) >> 8)

/* every image routine has this shape; unused arguments are ignored */
#define FARGS jint *p, int w, int h, float a, float b, float c, int n
typedef void (*filter_fn)(FARGS);

static jint rgb(int r, int g, int b)
{
    return (jint)(0xFF000000u | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
}

static int clampi(int v)
{
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* clamp and round to 0..255 */
static int clampf(float v)
{
    return v <= 0 ? 0 : v >= 255 ? 255 : (int)(v + 0.5f);
}

static float clampv(float v)
{
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* ---------- files ---------- */

/* a short file leaves the rest of the buffer black */
static void read_fully(FILE *f, unsigned char *buf, size_t len)
{
    size_t got = fread(buf, 1, len, f);

    if (got < len)
        memset(buf + got, 0, len - got);
}

static unsigned char *jpeg_load(const char *path, int *w, int *h)
{
    struct jpeg_decompress_struct ci;
    struct jpeg_error_mgr err;
    unsigned char *img;
    JSAMPROW row;
    FILE *f = fopen(path, "rb");

    if (!f)
        return NULL;
    ci.err = jpeg_std_error(&err);
    jpeg_create_decompress(&ci);
    jpeg_stdio_src(&ci, f);
    jpeg_read_header(&ci, TRUE);
    ci.out_color_space = JCS_RGB;
    jpeg_start_decompress(&ci);
    *w = ci.output_width;
    *h = ci.output_height;
    img = malloc((size_t)*w * *h * 3);
    if (img) {
        while (ci.output_scanline < ci.output_height) {
            row = img + (size_t)ci.output_scanline * *w * 3;
            jpeg_read_scanlines(&ci, &row, 1);
        }
        jpeg_finish_decompress(&ci);
    }
    jpeg_destroy_decompress(&ci);
    fclose(f);
    return img;
}

static void jpeg_save(const char *path, unsigned char *img, int w, int h)
{
    struct jpeg_compress_struct ci;
    struct jpeg_error_mgr err;
    JSAMPROW row;
    FILE *f;

    if (w <= 0 || h <= 0 || !(f = fopen(path, "wb")))
        return;
    ci.err = jpeg_std_error(&err);
    jpeg_create_compress(&ci);
    jpeg_stdio_dest(&ci, f);
    ci.image_width = w;
    ci.image_height = h;
    ci.input_components = 3;
    ci.in_color_space = JCS_RGB;
    jpeg_set_defaults(&ci);
    jpeg_set_quality(&ci, 95, TRUE);
    jpeg_start_compress(&ci, TRUE);
    while (ci.next_scanline < ci.image_height) {
        row = img + (size_t)ci.next_scanline * w * 3;
        jpeg_write_scanlines(&ci, &row, 1);
    }
    jpeg_finish_compress(&ci);
    jpeg_destroy_compress(&ci);
    fclose(f);
}

static jint *raw_read(const char *path, int w, int h)
{
    unsigned char *row;
    jint *p;
    FILE *f;
    int x, y;

    if (w <= 0 || h <= 0 || !(f = fopen(path, "rb")))
        return NULL;
    p = malloc((size_t)w * h * sizeof(jint));
    row = malloc((size_t)w * 3);
    if (p && row) {
        for (y = 0; y < h; y++) {
            read_fully(f, row, (size_t)w * 3);
            for (x = 0; x < w; x++)
                p[y * w + x] = rgb(row[3 * x], row[3 * x + 1], row[3 * x + 2]);
        }
    } else {
        free(p);
        p = NULL;
    }
    free(row);
    fclose(f);
    return p;
}

static void raw_write(const char *path, const jint *p, int w, int h)
{
    unsigned char *row = malloc((size_t)w * 3);
    FILE *f = fopen(path, "wb");
    int x, y;

    if (row && f) {
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                row[3 * x] = RED(p[y * w + x]);
                row[3 * x + 1] = GRN(p[y * w + x]);
                row[3 * x + 2] = BLU(p[y * w + x]);
            }
            fwrite(row, 3, w, f);
        }
    }
    if (f)
        fclose(f);
    free(row);
}

/* ---------- per-pixel filters ---------- */

static void f_negative(FARGS)
{
    int i;

    for (i = 0; i < w * h; i++)
        p[i] = rgb(255 - RED(p[i]), 255 - GRN(p[i]), 255 - BLU(p[i]));
}

static void f_mono(FARGS)
{
    int i, g;

    for (i = 0; i < w * h; i++) {
        g = GREY(p[i]);
        p[i] = rgb(g, g, g);
    }
}

static void f_bw(FARGS)
{
    int i;

    for (i = 0; i < w * h; i++)
        p[i] = GREY(p[i]) >= 128 ? rgb(255, 255, 255) : rgb(0, 0, 0);
}

static void f_oldphoto(FARGS)
{
    int i, r, g, bl;

    for (i = 0; i < w * h; i++) {
        r = RED(p[i]);
        g = GRN(p[i]);
        bl = BLU(p[i]);
        p[i] = rgb(clampf(.393f * r + .769f * g + .189f * bl),
                   clampf(.349f * r + .686f * g + .168f * bl),
                   clampf(.272f * r + .534f * g + .131f * bl));
    }
}

/* contrast k around 128, then saturation s around grey, then brightness m */
static jint adjust(jint px, float k, float s, float m)
{
    float v[3], g;
    int i;

    v[0] = RED(px);
    v[1] = GRN(px);
    v[2] = BLU(px);
    for (i = 0; i < 3; i++)
        v[i] = clampv((v[i] - 128) * k + 128);
    g = (77 * v[0] + 150 * v[1] + 29 * v[2]) / 256;
    for (i = 0; i < 3; i++)
        v[i] = clampv(g + (v[i] - g) * s) * m;
    return rgb(clampf(v[0]), clampf(v[1]), clampf(v[2]));
}

static void f_custom(FARGS)
{
    int i;

    for (i = 0; i < w * h; i++)
        p[i] = adjust(p[i], a, b, c);
}

static void f_lomo(FARGS)
{
    float cx = w / 2.0f, cy = h / 2.0f, dx, dy;
    int x, y;

    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            /* -1..1 from the centre to the border: same look at any size */
            dx = (x + 0.5f - cx) / cx;
            dy = (y + 0.5f - cy) / cy;
            p[y * w + x] = adjust(p[y * w + x], 1.3f, 1.3f,
                                  1.0f - 0.3f * (dx * dx + dy * dy));
        }
}

static void f_xray(FARGS)
{
    int i, v;

    for (i = 0; i < w * h; i++) {
        v = 255 - GREY(p[i]);
        p[i] = rgb(clampf(v * 0.7f), clampf(v * 0.85f), v);
    }
}

static void f_thermal(FARGS)
{
    static const int stop[5][3] = {
        {0, 0, 255}, {0, 255, 255}, {0, 255, 0}, {255, 255, 0}, {255, 0, 0}
    };
    int i, k, t, seg, f, col[3];

    for (i = 0; i < w * h; i++) {
        t = GREY(p[i]) * 4;
        seg = t / 255;
        f = t - seg * 255;
        if (seg == 4) {
            seg = 3;
            f = 255;
        }
        for (k = 0; k < 3; k++)
            col[k] = (stop[seg][k] * (255 - f) + stop[seg + 1][k] * f + 127) / 255;
        p[i] = rgb(col[0], col[1], col[2]);
    }
}

static void f_color(FARGS)
{
    int i, g, cr = (n >> 16) & 255, cg = (n >> 8) & 255, cb = n & 255;

    for (i = 0; i < w * h; i++) {
        g = GREY(p[i]);
        p[i] = rgb((g * cr + 127) / 255, (g * cg + 127) / 255, (g * cb + 127) / 255);
    }
}

static void f_ascii(FARGS)
{
    int i;

    /* a plain level 0..255, not a colour */
    for (i = 0; i < w * h; i++)
        p[i] = GREY(p[i]);
}

static void f_oil(FARGS)
{
    int cnt[16], sr[16], sg[16], sb[16];
    int x, y, xx, yy, j, l, best;
    jint *src = malloc((size_t)w * h * sizeof(jint));
    unsigned char *lv = malloc((size_t)w * h);

    if (src && lv) {
        memcpy(src, p, (size_t)w * h * sizeof(jint));
        for (j = 0; j < w * h; j++)
            lv[j] = GREY(src[j]) >> 4;
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) {
                memset(cnt, 0, sizeof(cnt));
                memset(sr, 0, sizeof(sr));
                memset(sg, 0, sizeof(sg));
                memset(sb, 0, sizeof(sb));
                for (yy = y - 2; yy <= y + 2; yy++)
                    for (xx = x - 2; xx <= x + 2; xx++) {
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h)
                            continue;
                        j = yy * w + xx;
                        l = lv[j];
                        cnt[l]++;
                        sr[l] += RED(src[j]);
                        sg[l] += GRN(src[j]);
                        sb[l] += BLU(src[j]);
                    }
                best = 0;
                for (l = 1; l < 16; l++)
                    if (cnt[l] > cnt[best])
                        best = l;
                l = cnt[best];
                p[y * w + x] = rgb((sr[best] + l / 2) / l, (sg[best] + l / 2) / l,
                                   (sb[best] + l / 2) / l);
            }
    }
    free(src);
    free(lv);
}

/* ---------- grey-neighbourhood filters ---------- */

static unsigned char *grey_map(const jint *p, int len)
{
    unsigned char *g = malloc(len);
    int i;

    if (g)
        for (i = 0; i < len; i++)
            g[i] = GREY(p[i]);
    return g;
}

/* grey value with clamped coordinates */
static int gat(const unsigned char *g, int w, int h, int x, int y)
{
    x = x < 0 ? 0 : x >= w ? w - 1 : x;
    y = y < 0 ? 0 : y >= h ? h - 1 : y;
    return g[y * w + x];
}

#define G(dx, dy) gat(g, w, h, x + (dx), y + (dy))

static int sobel(const unsigned char *g, int w, int h, int x, int y)
{
    int gx = G(1, -1) + 2 * G(1, 0) + G(1, 1) - G(-1, -1) - 2 * G(-1, 0) - G(-1, 1);
    int gy = G(-1, 1) + 2 * G(0, 1) + G(1, 1) - G(-1, -1) - 2 * G(0, -1) - G(1, -1);

    return clampf(sqrtf((float)(gx * gx + gy * gy)));
}

static void f_emboss(FARGS)
{
    unsigned char *g = grey_map(p, w * h);
    int x, y, v;

    if (!g)
        return;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            v = clampi(128 + G(1, 1) - G(-1, -1));
            p[y * w + x] = rgb(v, v, v);
        }
    free(g);
}

/* n != 0: keep the colour, darkened along the edges */
static void f_pencil(FARGS)
{
    unsigned char *g = grey_map(p, w * h);
    int x, y, v;
    jint q;

    if (!g)
        return;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            v = 255 - sobel(g, w, h, x, y);
            q = p[y * w + x];
            p[y * w + x] = n ? rgb((RED(q) * v + 127) / 255, (GRN(q) * v + 127) / 255,
                                   (BLU(q) * v + 127) / 255)
                             : rgb(v, v, v);
        }
    free(g);
}

static void f_comic(FARGS)
{
    unsigned char *g = grey_map(p, w * h);
    int x, y;
    jint q;

    if (!g)
        return;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            q = p[y * w + x];
            p[y * w + x] = sobel(g, w, h, x, y) > 100 ? rgb(0, 0, 0)
                : rgb((RED(q) >> 6) * 85, (GRN(q) >> 6) * 85, (BLU(q) >> 6) * 85);
        }
    free(g);
}

/* ---------- effects ---------- */

/* n = 1: left half onto the right half; n = 2: top half onto the bottom */
static void fx_mirror(FARGS)
{
    int x, y;

    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            if (n == 1 && x >= w / 2)
                p[y * w + x] = p[y * w + w - 1 - x];
            else if (n == 2 && y >= h / 2)
                p[y * w + x] = p[(h - 1 - y) * w + x];
        }
}

/* blocks of n x n filled with their average colour */
static void fx_pixelate(FARGS)
{
    int bx, by, ex, ey, x, y, cnt, bs = n < 1 ? 1 : n;
    unsigned sr, sg, sb;
    jint col;

    for (by = 0; by < h; by += bs)
        for (bx = 0; bx < w; bx += bs) {
            ex = bx + bs < w ? bx + bs : w;
            ey = by + bs < h ? by + bs : h;
            sr = sg = sb = 0;
            for (y = by; y < ey; y++)
                for (x = bx; x < ex; x++) {
                    sr += RED(p[y * w + x]);
                    sg += GRN(p[y * w + x]);
                    sb += BLU(p[y * w + x]);
                }
            cnt = (ex - bx) * (ey - by);
            col = rgb((sr + cnt / 2) / cnt, (sg + cnt / 2) / cnt, (sb + cnt / 2) / cnt);
            for (y = by; y < ey; y++)
                for (x = bx; x < ex; x++)
                    p[y * w + x] = col;
        }
}

/* sine wave, sizes scaled by s: levels 1,2 shift rows, 3,4 shift columns */
static void magic(jint *dst, const jint *src, int w, int h, float s, int level)
{
    double amp = (level == 1 || level == 3 ? 4 : 8) * (double)s;
    double len = (level == 1 || level == 3 ? 32 : 64) * (double)s;
    int x, y, sh;

    if (level < 1 || level > 4 || s <= 0) {
        memcpy(dst, src, (size_t)w * h * sizeof(jint));
        return;
    }
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            if (level <= 2) {
                sh = (int)floor(amp * sin(2 * PI * y / len) + 0.5);
                dst[y * w + x] = src[y * w + ((x + sh) % w + w) % w];
            } else {
                sh = (int)floor(amp * sin(2 * PI * x / len) + 0.5);
                dst[y * w + x] = src[(((y + sh) % h + h) % h) * w + x];
            }
        }
}

static void fx_magic(FARGS)
{
    jint *src = malloc((size_t)w * h * sizeof(jint));

    if (!src)
        return;
    memcpy(src, p, (size_t)w * h * sizeof(jint));
    magic(p, src, w, h, a, n);
    free(src);
}

enum { BUBBLE, PINCH, TWIRL, TUNNEL, MOSAIC };

/* m[i] = source index - i, 0 keeps the pixel */
static void dmap(jint *m, int w, int h, int type)
{
    int mn = w < h ? w : h, t = mn / 16 < 4 ? 4 : mn / 16;
    double cx = w / 2.0, cy = h / 2.0, R = 0.45 * mn;
    double dx, dy, r, f, ang, fx, fy;
    int x, y, i, sx, sy;

    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            i = y * w + x;
            m[i] = 0;
            if (type == MOSAIC) {
                sx = x / t * t + t - 1 - x % t;
                m[i] = (sx < w ? sx : w - 1) - x;
                continue;
            }
            dx = x - cx;
            dy = y - cy;
            r = sqrt(dx * dx + dy * dy);
            if (r >= R || r == 0)
                continue;
            if (type == TWIRL) {
                ang = atan2(dy, dx) + 2.0 * (R - r) / R;
                fx = cx + r * cos(ang);
                fy = cy + r * sin(ang);
            } else {
                f = type == BUBBLE ? r / R : type == PINCH ? sqrt(R / r) : R / r;
                fx = cx + dx * f;
                fy = cy + dy * f;
            }
            sx = (int)floor(fx + 0.5);
            sy = (int)floor(fy + 0.5);
            if (sx >= 0 && sx < w && sy >= 0 && sy < h)
                m[i] = sy * w + sx - i;
        }
}

/* m[i] = p[i + m[i]], or p[i] when that index is outside the image */
static void remap(jint *m, const jint *p, int len)
{
    int i, j;

    for (i = 0; i < len; i++) {
        j = i + m[i];
        m[i] = j >= 0 && j < len ? p[j] : p[i];
    }
}

static void fx_mosaic(FARGS)
{
    jint *m = malloc((size_t)w * h * sizeof(jint));

    if (!m)
        return;
    dmap(m, w, h, MOSAIC);
    remap(m, p, w * h);
    memcpy(p, m, (size_t)w * h * sizeof(jint));
    free(m);
}

/* ---------- JNI plumbing ---------- */

static void run_int(JNIEnv *env, jintArray arr, int w, int h, filter_fn f,
                    float a, float b, float c, int n)
{
    jint *p = (*env)->GetIntArrayElements(env, arr, NULL);

    if (!p)
        return;
    f(p, w, h, a, b, c, n);
    (*env)->ReleaseIntArrayElements(env, arr, p, 0);
}

/* releases the two path strings that a call took from Java */
static void release_paths(JNIEnv *env, jstring js, const char *s, jstring jd, const char *d)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, js, s);
    if (d)
        (*env)->ReleaseStringUTFChars(env, jd, d);
}

static void run_raw(JNIEnv *env, jstring js, jstring jd, int w, int h, filter_fn f,
                    float a, float b, float c, int n)
{
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    const char *d = (*env)->GetStringUTFChars(env, jd, NULL);
    jint *p = s && d ? raw_read(s, w, h) : NULL;

    if (p) {
        f(p, w, h, a, b, c, n);
        raw_write(d, p, w, h);
        free(p);
    }
    release_paths(env, js, s, jd, d);
}

#define BUF_ARGS JNIEnv *env, jclass cls, jintArray buf, jint w, jint h
#define STR_ARGS JNIEnv *env, jclass cls, jstring s, jstring d, jint w, jint h

#define FILTER(name, fn) \
    JF(NDKFilter##name##RGB)(BUF_ARGS) { run_int(env, buf, w, h, fn, 0, 0, 0, 0); } \
    JF(NDKFilter##name##Raw)(STR_ARGS) { run_raw(env, s, d, w, h, fn, 0, 0, 0, 0); }

/* the int form's scratch byte array is not needed */
#define SCRATCH_FILTER(name, fn) \
    JF(NDKFilter##name##RGB)(JNIEnv *env, jclass cls, jintArray buf, jbyteArray tmp, \
                             jint w, jint h) \
    { run_int(env, buf, w, h, fn, 0, 0, 0, 0); } \
    JF(NDKFilter##name##Raw)(STR_ARGS) { run_raw(env, s, d, w, h, fn, 0, 0, 0, 0); }

FILTER(Negative, f_negative)
FILTER(Mono, f_mono)
FILTER(BW, f_bw)
FILTER(OldPhoto, f_oldphoto)
FILTER(Lomo, f_lomo)
FILTER(Xray, f_xray)
FILTER(Thermal, f_thermal)
FILTER(Oil, f_oil)
SCRATCH_FILTER(Emboss, f_emboss)
SCRATCH_FILTER(Comic, f_comic)

JF(NDKFilterPencilRGB)(JNIEnv *env, jclass cls, jintArray buf, jbyteArray tmp,
                       jint w, jint h, jboolean color)
{
    run_int(env, buf, w, h, f_pencil, 0, 0, 0, color);
}

JF(NDKFilterPencilRaw)(STR_ARGS, jboolean color)
{
    run_raw(env, s, d, w, h, f_pencil, 0, 0, 0, color);
}

JF(NDKFilterCustomizedRGB)(BUF_ARGS, jfloat con, jfloat sat, jfloat bri)
{
    run_int(env, buf, w, h, f_custom, con, sat, bri, 0);
}

JF(NDKFilterCustomRaw)(STR_ARGS, jfloat con, jfloat sat, jfloat bri)
{
    run_raw(env, s, d, w, h, f_custom, con, sat, bri, 0);
}

JF(NDKFilterColorUVRGB)(BUF_ARGS, jint color)
{
    run_int(env, buf, w, h, f_color, 0, 0, 0, color);
}

JF(NDKFilterColorRaw)(STR_ARGS, jint color)
{
    run_raw(env, s, d, w, h, f_color, 0, 0, 0, color);
}

JF(NDKFilterAsciiRGB)(BUF_ARGS)
{
    run_int(env, buf, w, h, f_ascii, 0, 0, 0, 0);
}

/* the mode is the last argument; the app passes hori = 2 always */
JF(NDKEffectMirror)(BUF_ARGS, jint hori, jint vert)
{
    run_int(env, buf, w, h, fx_mirror, 0, 0, 0, vert);
}

JF(NDKEffectMirrorRaw)(STR_ARGS, jint mode)
{
    run_raw(env, s, d, w, h, fx_mirror, 0, 0, 0, mode);
}

JF(NDKEffectPixelization)(BUF_ARGS)
{
    run_int(env, buf, w, h, fx_pixelate, 0, 0, 0, 4);
}

JF(NDKEffectPixelationRaw)(STR_ARGS, jint level)
{
    run_raw(env, s, d, w, h, fx_pixelate, 0, 0, 0, level);
}

/* writes dst from src */
JF(NDKEffectMagic)(JNIEnv *env, jclass cls, jintArray jdst, jintArray jsrc,
                   jint w, jint h, jint enlarge, jint level)
{
    jint *dst = (*env)->GetIntArrayElements(env, jdst, NULL);
    jint *src = dst ? (*env)->GetIntArrayElements(env, jsrc, NULL) : NULL;

    if (src) {
        magic(dst, src, w, h, (float)enlarge, level);
        (*env)->ReleaseIntArrayElements(env, jsrc, src, JNI_ABORT);
    }
    if (dst)
        (*env)->ReleaseIntArrayElements(env, jdst, dst, 0);
}

/* ratio = full width / preview width; the preview used enlarge 2 */
JF(NDKEffectHorizontalMagicRaw)(STR_ARGS, jfloat ratio, jint level)
{
    run_raw(env, s, d, w, h, fx_magic, 2 * ratio, 0, 0, level);
}

JF(NDKEffectVerticalMagicRaw)(STR_ARGS, jfloat ratio, jint level)
{
    run_raw(env, s, d, w, h, fx_magic, 2 * ratio, 0, 0, level);
}

static void run_map(JNIEnv *env, jintArray arr, int w, int h, int type)
{
    jint *m = (*env)->GetIntArrayElements(env, arr, NULL);

    if (!m)
        return;
    dmap(m, w, h, type);
    (*env)->ReleaseIntArrayElements(env, arr, m, 0);
}

JF(NDKEffectFirstBubble)(BUF_ARGS) { run_map(env, buf, w, h, BUBBLE); }
JF(NDKEffectFirstPinch)(BUF_ARGS) { run_map(env, buf, w, h, PINCH); }
JF(NDKEffectFirstTwirl)(BUF_ARGS) { run_map(env, buf, w, h, TWIRL); }
JF(NDKEffectFirstTunnel)(BUF_ARGS) { run_map(env, buf, w, h, TUNNEL); }
JF(NDKEffectFirstMosaic)(BUF_ARGS) { run_map(env, buf, w, h, MOSAIC); }

JF(NDKEffectMosaicRaw)(STR_ARGS)
{
    run_raw(env, s, d, w, h, fx_mosaic, 0, 0, 0, 0);
}

/* map[i] = pixels[i + map[i]] */
JF(NDKEffectCustomRGB)(JNIEnv *env, jclass cls, jintArray jmap, jintArray jpix,
                       jint w, jint h)
{
    jint *m = (*env)->GetIntArrayElements(env, jmap, NULL);
    jint *p = m ? (*env)->GetIntArrayElements(env, jpix, NULL) : NULL;

    if (p) {
        remap(m, p, w * h);
        (*env)->ReleaseIntArrayElements(env, jpix, p, JNI_ABORT);
    }
    if (m)
        (*env)->ReleaseIntArrayElements(env, jmap, m, 0);
}

/* ---------- JPEG <-> raw ---------- */

static void jpeg_to_raw(const char *src, const char *dst, int l, int t, int r, int b)
{
    int w, h, y;
    unsigned char *img = jpeg_load(src, &w, &h);
    FILE *f;

    if (!img)
        return;
    l = l < 0 ? 0 : l;
    t = t < 0 ? 0 : t;
    r = r > w ? w : r;
    b = b > h ? h : b;
    if (r > l && b > t && (f = fopen(dst, "wb"))) {
        for (y = t; y < b; y++)
            fwrite(img + ((size_t)y * w + l) * 3, 3, r - l, f);
        fclose(f);
    }
    free(img);
}

/* callers pass (raw, jpeg) despite the Java parameter names */
JF(RawToJpegFile)(JNIEnv *env, jclass cls, jstring jraw, jstring jjpeg, jint w, jint h)
{
    const char *raw = (*env)->GetStringUTFChars(env, jraw, NULL);
    const char *jpg = (*env)->GetStringUTFChars(env, jjpeg, NULL);
    unsigned char *img = NULL;
    FILE *f;

    if (raw && jpg && w > 0 && h > 0 && (f = fopen(raw, "rb"))) {
        img = malloc((size_t)w * h * 3);
        if (img)
            read_fully(f, img, (size_t)w * h * 3);
        fclose(f);
    }
    if (img)
        jpeg_save(jpg, img, w, h);
    free(img);
    release_paths(env, jraw, raw, jjpeg, jpg);
}

static void run_jpeg(JNIEnv *env, jstring js, jstring jd, int l, int t, int r, int b)
{
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    const char *d = (*env)->GetStringUTFChars(env, jd, NULL);

    if (s && d)
        jpeg_to_raw(s, d, l, t, r, b);
    release_paths(env, js, s, jd, d);
}

JF(JpegToRawFile)(JNIEnv *env, jclass cls, jstring jpeg, jstring raw)
{
    run_jpeg(env, jpeg, raw, 0, 0, 1 << 30, 1 << 30);
}

JF(JpegToCroppedRawFile)(JNIEnv *env, jclass cls, jstring jpeg, jstring raw,
                         jint l, jint t, jint r, jint b)
{
    run_jpeg(env, jpeg, raw, l, t, r, b);
}

/* left: dst(x,y) = src(w-1-y, x); right: dst(x,y) = src(y, h-1-x) */
JF(NDKRotateRaw)(JNIEnv *env, jclass cls, jstring js, jstring jd,
                 jint width, jint height, jboolean left)
{
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    const char *d = (*env)->GetStringUTFChars(env, jd, NULL);
    int w, h, x, y, sx, sy;
    unsigned char *src = s && d ? jpeg_load(s, &w, &h) : NULL, *dst;

    /* the whole source is decoded first, so s and d may be the same file */
    if (src && (dst = malloc((size_t)w * h * 3))) {
        for (y = 0; y < w; y++)
            for (x = 0; x < h; x++) {
                sx = left ? w - 1 - y : y;
                sy = left ? x : h - 1 - x;
                memcpy(dst + ((size_t)y * h + x) * 3, src + ((size_t)sy * w + sx) * 3, 3);
            }
        jpeg_save(d, dst, h, w);
        free(dst);
    }
    free(src);
    release_paths(env, js, s, jd, d);
}
