/*
 * Stand-in for the closed deep face recognition library (libdfr_android_new) that the face
 * algorithm interface (libAFRInterface) drives. A face model is the face region's luma pattern:
 * 16 x 17 cell means, normalized for brightness and contrast, one signed byte each (272 bytes, the
 * length the service stores); two models compare by the cosine of their patterns.
 */
#include <math.h>

#define GRID_W 16
#define GRID_H 17
#define DEEP_FR_MODEL_LEN (GRID_W * GRID_H)

/* Builds the model of the face at (fx, fy, fw, fh) pixels in the luma plane y of width w. */
int DEEP_FR_BuildModel(const unsigned char *y, int w, int fx, int fy, int fw, int fh,
                       unsigned char *model)
{
    double cell[DEEP_FR_MODEL_LEN], mean = 0, var = 0;
    int c, r, i, j;

    for (r = 0; r < GRID_H; r++) {
        int y0 = fy + r * fh / GRID_H, y1 = fy + (r + 1) * fh / GRID_H;
        if (y1 <= y0) y1 = y0 + 1;
        for (c = 0; c < GRID_W; c++) {
            int x0 = fx + c * fw / GRID_W, x1 = fx + (c + 1) * fw / GRID_W;
            double s = 0;
            if (x1 <= x0) x1 = x0 + 1;
            for (j = y0; j < y1; j++)
                for (i = x0; i < x1; i++)
                    s += y[(long)j * w + i];
            cell[r * GRID_W + c] = s / ((double)(x1 - x0) * (y1 - y0));
            mean += cell[r * GRID_W + c];
        }
    }
    mean /= DEEP_FR_MODEL_LEN;
    for (i = 0; i < DEEP_FR_MODEL_LEN; i++)
        var += (cell[i] - mean) * (cell[i] - mean);
    var = sqrt(var / DEEP_FR_MODEL_LEN);
    for (i = 0; i < DEEP_FR_MODEL_LEN; i++) {
        double v = var < 1 ? 0 : (cell[i] - mean) / var * 40;
        v = v > 127 ? 127 : (v < -127 ? -127 : v);
        model[i] = (unsigned char)(signed char)lround(v);
    }
    return DEEP_FR_MODEL_LEN;
}

/* Similarity of two models, 0 (unrelated) to 1 (same pattern). */
float DEEP_FR_Compare(const unsigned char *a, const unsigned char *b)
{
    double dot = 0, na = 0, nb = 0;
    int i;

    for (i = 0; i < DEEP_FR_MODEL_LEN; i++) {
        double va = (signed char)a[i], vb = (signed char)b[i];
        dot += va * vb;
        na += va * va;
        nb += vb * vb;
    }
    if (na == 0 || nb == 0 || dot <= 0)
        return 0;
    return (float)(dot / sqrt(na * nb));
}
