/*
 * STAND-IN for Excel behind Java2Excel: the JNI library libJava2Excel.so that
 * Java2Excel's loadLibrary("Java2Excel") finds when its folder is on java.library.path.
 * There is no OLE and no Excel here: it keeps the cells it is given and, when the instance is
 * freed, writes the sheet to excel-sheet.txt in the working directory, one line a row, the
 * cells separated by tabs, as they were set. Width and alignment calls answer true.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SHEET_FILE_NAME "excel-sheet.txt"

struct cell {
	int col;
	int row;
	char *text;
};

static struct cell *cells = NULL;
static int cellCount = 0;

static void clearCells(void) {
	for (int i = 0; i < cellCount; i++) {
		free(cells[i].text);
	}
	free(cells);
	cells = NULL;
	cellCount = 0;
}

static struct cell *findCell(int col, int row) {
	for (int i = 0; i < cellCount; i++) {
		if (cells[i].col == col && cells[i].row == row) {
			return &cells[i];
		}
	}
	return NULL;
}

static void writeSheet(void) {
	int rows = 0;
	int cols = 0;
	FILE *file = fopen(SHEET_FILE_NAME, "w");

	if (file == NULL) {
		return;
	}

	for (int i = 0; i < cellCount; i++) {
		if (cells[i].row > rows) rows = cells[i].row;
		if (cells[i].col > cols) cols = cells[i].col;
	}

	for (int row = 1; row <= rows; row++) {
		for (int col = 1; col <= cols; col++) {
			struct cell *c = findCell(col, row);
			if (col > 1) fputc('\t', file);
			if (c != NULL) fputs(c->text, file);
		}
		fputc('\n', file);
	}

	fclose(file);
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_initializeOle(JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_Java2Excel_unitializeOle(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_Java2Excel_createInstance(JNIEnv *env, jobject obj) {
	clearCells();
	return 1;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeInstance(JNIEnv *env, jobject obj, jint handle) {
	writeSheet();
	clearCells();
}

JNIEXPORT jint JNICALL Java_Java2Excel_queryDispatchInterface(JNIEnv *env, jobject obj, jint handle) {
	return 2;
}

JNIEXPORT void JNICALL Java_Java2Excel_freeDispatchInterface(JNIEnv *env, jobject obj, jint handle) {
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setVisible(JNIEnv *env, jobject obj, jint handle) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_addWorkbook(JNIEnv *env, jobject obj, jint handle) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_isNull(JNIEnv *env, jobject obj, jint handle) {
	return handle == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCell(JNIEnv *env, jobject obj, jint handle, jint col,
		jint row, jstring text) {
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	struct cell *c = findCell(col, row);

	if (chars == NULL) {
		return JNI_FALSE;
	}

	if (c == NULL) {
		cells = realloc(cells, (cellCount + 1) * sizeof(struct cell));
		c = &cells[cellCount++];
		c->col = col;
		c->row = row;
	}
	else {
		free(c->text);
	}

	c->text = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setColumnWidth(JNIEnv *env, jobject obj, jint handle,
		jint col, jint width) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setColumnAlignment(JNIEnv *env, jobject obj, jint handle,
		jint col, jint alignment) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_Java2Excel_setCellAlignment(JNIEnv *env, jobject obj, jint handle,
		jint col, jint row, jint alignment) {
	return JNI_TRUE;
}
