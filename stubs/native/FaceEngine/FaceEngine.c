/*
 * Stand-in for the closed face detection engine (libFaceEngine) that the face algorithm interface
 * (libAFRInterface) drives. It finds one face per picture: the region that stands out from the
 * picture's background (the mean of its border), with five landmarks placed in that region.
 */
#include <stdlib.h>

#define FOREGROUND_DIFF 32

/*
 * Looks for a face in the luma plane y (w x h). On success fills face[15] with, normalized to the
 * picture: x, y, width, height of the face, the confidence, then left eye, right eye, nose tip,
 * left and right mouth corner (x, y each), and returns 1; returns 0 when there is no face.
 */
int FaceEngine_Detect(const unsigned char *y, int w, int h, float *face)
{
    static const float marks[10] = {0.3f, 0.38f, 0.7f, 0.38f, 0.5f, 0.58f, 0.35f, 0.78f, 0.65f, 0.78f};
    long sum = 0, count = 0;
    int i, j, left = w, top = h, right = -1, bottom = -1;
    int bg;

    for (i = 0; i < w; i++)
        sum += y[i] + y[(long)(h - 1) * w + i];
    for (j = 0; j < h; j++)
        sum += y[(long)j * w] + y[(long)j * w + w - 1];
    bg = (int)(sum / (2L * w + 2L * h));
    for (j = 0; j < h; j++) {
        for (i = 0; i < w; i++) {
            if (abs(y[(long)j * w + i] - bg) > FOREGROUND_DIFF) {
                count++;
                if (i < left) left = i;
                if (i > right) right = i;
                if (j < top) top = j;
                if (j > bottom) bottom = j;
            }
        }
    }
    if (count == 0 || count * 100 < (long)w * h)
        return 0;
    face[0] = (float)left / w;
    face[1] = (float)top / h;
    face[2] = (float)(right - left + 1) / w;
    face[3] = (float)(bottom - top + 1) / h;
    face[4] = (float)count / ((float)(right - left + 1) * (bottom - top + 1));
    for (i = 0; i < 10; i += 2) {
        face[5 + i] = face[0] + marks[i] * face[2];
        face[6 + i] = face[1] + marks[i + 1] * face[3];
    }
    return 1;
}
