#!/usr/bin/env python3
"""Compiles the whole tree (src/main/java, stubs/java and R) with kotlinc and javac, outside Maven.

  tools/compile-all.py [PATH_PREFIX ...]   compile everything, list ignored, and print the errors file by file
                                           (only of files under the given prefixes, when some are given)
  tools/compile-all.py --list [FILE]       remake tools/compile-list.txt (or write FILE): leave out each file
                                           that fails, and again each that then fails, until the rest compiles;
                                           `mvn -Dcompile.list=FILE ...` builds with such a private list;
                                           target/compile-list-why.txt tells each file's round and first errors

Each run works in a folder of its own under target/, so that several can run at once.
Needs `bash tools/prepare.sh` first (the AARs)."""
import os, re, subprocess, sys, shutil, glob, tempfile
from collections import defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ['src/main/java', 'stubs/java']
LIST = os.path.join(ROOT, 'tools/compile-list.txt')
M2 = os.path.expanduser('~/.m2/repository')
KOTLIN = '2.1.0'
os.makedirs(os.path.join(ROOT, 'target'), exist_ok=True)
OUT = tempfile.mkdtemp(prefix='compile-all-', dir=os.path.join(ROOT, 'target'))


def classpath():
    cp_file = os.path.join(OUT, 'classpath.txt')
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file,
                    '-Dmdep.includeScope=provided'], cwd=ROOT, check=True, stdout=subprocess.DEVNULL)
    subprocess.run(['bash', 'tools/aapt.sh', 'target/aars', OUT], cwd=ROOT, check=True)
    return open(cp_file).read().strip()


def kotlin_compiler_cp():
    jars = ['org/jetbrains/kotlin/kotlin-compiler/%s/kotlin-compiler-%s.jar' % (KOTLIN, KOTLIN),
            'org/jetbrains/kotlin/kotlin-stdlib/%s/kotlin-stdlib-%s.jar' % (KOTLIN, KOTLIN),
            'org/jetbrains/kotlin/kotlin-script-runtime/%s/kotlin-script-runtime-%s.jar' % (KOTLIN, KOTLIN),
            'org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
            'org/jetbrains/annotations/13.0/annotations-13.0.jar']
    jars = [os.path.join(M2, j) for j in jars]
    jars += glob.glob(os.path.join(M2, 'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.*/*.jar'))[:1]
    jars += glob.glob(os.path.join(M2, 'org/jetbrains/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar'))[-1:]
    return ':'.join(jars)


def sources(excluded):
    files = []
    for base in ROOTS:
        for d, _, names in os.walk(os.path.join(ROOT, base)):
            for n in names:
                rel = os.path.relpath(os.path.join(d, n), ROOT)
                if n.endswith(('.java', '.kt')) and rel not in excluded:
                    files.append(rel)
    for d, _, names in os.walk(os.path.join(OUT, 'generated-sources/r')):
        files += [os.path.join(d, n) for n in names if n.endswith('.java')]
    return sorted(files)


def compile_once(excluded, cp, kcp, kotlin_rounds=False):
    """Returns {path relative to ROOT: [error lines]}. With kotlin_rounds, Kotlin files that fail are left out of
    the Kotlin step until it compiles, so that javac sees the Kotlin classes that do compile."""
    files = sources(excluded)
    errors = defaultdict(list)
    kout, jout = os.path.join(OUT, 'kotlin'), os.path.join(OUT, 'java')
    for d in (kout, jout):
        shutil.rmtree(d, ignore_errors=True); os.makedirs(d)
    kt = [f for f in files if f.endswith('.kt')]
    java = [f for f in files if f.endswith('.java')]
    while kt:
        argfile = os.path.join(OUT, 'kotlin.args')
        open(argfile, 'w').write('\n'.join(kt + java))
        shutil.rmtree(kout, ignore_errors=True); os.makedirs(kout)
        failed = set(errors)
        r = subprocess.run(['java', '-Xmx6g', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                            '-d', kout, '-cp', cp, '-jvm-target', '1.8', '-Xjvm-default=all', '-nowarn',
                            '-no-stdlib', '-no-reflect', '@' + argfile], capture_output=True, text=True, cwd=ROOT)
        for line in r.stderr.splitlines():
            m = re.match(r'([^: ]+\.(?:kt|java)):(\d+):(\d+): error: (.*)', line)
            if m:
                errors[os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)].append('%s: %s' % (m.group(2), m.group(4)))
        if r.returncode != 0 and set(errors) == failed:
            print(r.stderr[-3000:]); sys.exit(2)
        if r.returncode == 0 or not kotlin_rounds:
            break
        kt = [f for f in kt if f not in errors]
    argfile = os.path.join(OUT, 'javac.args')
    open(argfile, 'w').write('\n'.join(java))
    r = subprocess.run(['javac', '-J-Xmx6g', '-d', jout, '-cp', cp + ':' + kout, '-source', '8', '-target', '8',
                        '-encoding', 'UTF-8', '-nowarn', '-Xlint:none', '-XDsuppressNotes', '-Xmaxerrs', '100000',
                        '-proc:none', '@' + argfile], capture_output=True, text=True, cwd=ROOT)
    java_errors = 0
    lines = r.stderr.splitlines()
    for i, line in enumerate(lines):
        m = re.match(r'([^: ]+\.java):(\d+): error: (.*)', line)
        if m:
            java_errors += 1
            detail = [l.strip() for l in lines[i + 1:i + 5] if l.strip().startswith(('symbol:', 'location:'))]
            errors[os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)].append(
                '%s: %s' % (m.group(2), ' '.join([m.group(3)] + detail)))
    if r.returncode != 0 and not java_errors:
        print(r.stderr[-3000:]); sys.exit(2)
    return errors


def main():
    cp, kcp = classpath(), kotlin_compiler_cp()
    try:
        if '--list' not in sys.argv:
            prefixes = sys.argv[1:]
            errors = compile_once(set(), cp, kcp, kotlin_rounds=True)
            shown = [f for f in sorted(errors) if not prefixes or any(f.startswith(p) for p in prefixes)]
            for f in shown:
                print('== %s (%d)' % (f, len(errors[f])))
                for e in errors[f]:
                    print('   ' + e)
            print('%d files with errors, %d shown' % (len(errors), len(shown)))
            return
        excluded = set()
        why = open(os.path.join(ROOT, 'target/compile-list-why.txt'), 'w')
        rounds = 0
        while True:
            rounds += 1
            errors = compile_once(excluded, cp, kcp, kotlin_rounds=True)
            outside = [f for f in errors if not any(f.startswith(r + '/') for r in ROOTS)]
            if outside:
                for f in outside:
                    print('== %s' % f); print('\n'.join('   ' + e for e in errors[f]))
                sys.exit('errors outside the source roots: mend them first')
            print('round: %d more left out' % len(errors), flush=True)
            if not errors:
                break
            for f in sorted(errors):
                why.write('round %d: %s: %s\n' % (rounds, f, ' | '.join(errors[f][:3])))
            why.flush()
            excluded |= set(errors)
        target = sys.argv[sys.argv.index('--list') + 1] if sys.argv[-1] != '--list' else LIST
        open(target, 'w').write(''.join(f + '\n' for f in sorted(excluded)))
        print('%d files on the compile list' % len(excluded))
    finally:
        shutil.rmtree(OUT, ignore_errors=True)


if __name__ == '__main__':
    main()
