/*
 * Base type for the FreeTask jobs that a FreeTaskWorker holds and runs.
 */
package com.obvevex.photos.data.loader.utils.worker

import com.obvevex.photos.utils.FreeTask

abstract class FreeTaskForWorker : FreeTask()
